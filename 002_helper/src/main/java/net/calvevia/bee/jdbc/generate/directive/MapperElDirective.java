/*
 * FreeMarker directive that writes its value parameter, wrapped in #{ and }, straight to the
 * template output as MyBatis placeholder text. The value must be given as a string scalar. Any
 * body or loop variables are ignored.
 */
package net.calvevia.bee.jdbc.generate.directive;

import java.io.IOException;
import java.util.Map;

import freemarker.core.Environment;
import freemarker.template.TemplateDirectiveBody;
import freemarker.template.TemplateDirectiveModel;
import freemarker.template.TemplateException;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateScalarModel;

/**
 * 输出mybatis的参数占位, &lt;@mapperEl value="userName"/&gt; 输出 #{userName}
 */
public class MapperElDirective implements TemplateDirectiveModel {

    @Override
    @SuppressWarnings("rawtypes")
    public void execute(Environment env, Map params, TemplateModel[] loopVars, TemplateDirectiveBody body) throws TemplateException, IOException {
        env.getOut().write("#{" + ((TemplateScalarModel) params.get("value")).getAsString() + "}");
    }
}
