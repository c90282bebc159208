/*
 * Spring bean that binds DynamicPointcut to DynamicAdvice, so the advice runs for the method calls
 * the pointcut matches.
 */
package net.calvevia.bee.rest.admin.client.aop;

import org.springframework.aop.support.DefaultPointcutAdvisor;
import org.springframework.stereotype.Component;

/**
 * 配置pointcut
 */
@Component
public class DynamicPointcutAdvisor extends DefaultPointcutAdvisor
{
    public DynamicPointcutAdvisor(DynamicPointcut pointcut, DynamicAdvice advice)
    {
        super(pointcut, advice);
    }

}
