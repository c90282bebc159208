/*
 * Decides which methods get advised. A method matches only when its declaring class sits in one of
 * the application's auto-configuration base packages and not under this client module's own
 * package. setBeanFactory fills the package list; while that list is empty, nothing matches.
 */
package net.calvevia.bee.rest.admin.client.aop;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

import org.springframework.aop.support.StaticMethodMatcherPointcut;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.boot.autoconfigure.AutoConfigurationPackages;
import org.springframework.stereotype.Component;

/**
 * 匹配应用自身包(AutoConfigurationPackages)下的方法，不含本模块
 */
@Component
public class DynamicPointcut extends StaticMethodMatcherPointcut implements BeanFactoryAware {

    /**
     * This is checked first, so the monitor's own classes stay excluded even when they fall inside
     * an application package.
     */
    private static final String CLIENT_PACKAGE = "net.calvevia.bee.rest.admin.client.";

    /**
     * Stays empty when the bean factory has no registered auto-configuration packages.
     */
    private List<String> packages = Collections.emptyList();

    @Override
    public void setBeanFactory(BeanFactory beanFactory) {
        if (AutoConfigurationPackages.has(beanFactory)) {
            packages = AutoConfigurationPackages.get(beanFactory);
        }
    }

    @Override
    public boolean matches(Method method, Class<?> targetClass) {
        // Matching uses the declaring class rather than targetClass, so an inherited method is
        // judged by the package of the class that declares it.
        return checkRequestPackages(method.getDeclaringClass());
    }

    public boolean checkRequestPackages(Class<?> clazz) {
        String className = clazz.getName();
        if (className.startsWith(CLIENT_PACKAGE)) {
            return false;
        }
        for (String packageName : packages) {
            // The appended dot stops package com.app from matching com.application.Foo, while
            // com.app.web.UserController still matches.
            if (className.startsWith(packageName + ".")) {
                return true;
            }
        }
        return false;
    }
}
