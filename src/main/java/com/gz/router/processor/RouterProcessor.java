/*
 * Generates, at compile time, the source of `com.gz.router.Router`, a builder that launches
 * activities. The class text is assembled in one `StringBuilder`. A fixed part holds the fields,
 * `with()`, `requestCode()` and `start()`. Then one `to<SimpleName>(...)` method is added per
 * `RouterAct` class. Each of those methods takes one parameter per `RouterValue` member, resolves
 * the target class by name and puts every argument into a fresh `Intent` under its key. A caller
 * chains `with(activity)`, a to-method, optionally `requestCode(n)`, then `start()`.
 */
package com.gz.router.processor;

import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.TypeName;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;
import javax.tools.JavaFileObject;

@SupportedAnnotationTypes("com.gz.router.annotation.RouterAct")
public class RouterProcessor extends AbstractProcessor{
    /**
     * Returning true claims the `RouterAct` annotations, so no later processor receives them.
     */
    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("package com.gz.router;\n\n");
        stringBuilder.append("import android.app.Activity;\n\n");
        stringBuilder.append("import android.content.Intent;\n\n");
        stringBuilder.append("public class Router {\n\n");
        stringBuilder.append("\t private Activity srcAct;\n");
        stringBuilder.append("\t private Class<?> targetAct;\n");
        // With the default of -1, `start()` uses `startActivity`; only a code above zero, e.g. 5,
        // takes the `startActivityForResult` branch, so 0 also means no result.
        stringBuilder.append("\t private int requestCode = -1;\n");
        stringBuilder.append("\t private Intent mIntent;\n");
        stringBuilder.append("\t private Router(Activity srcAct){\n");
        stringBuilder.append("\t\tthis.srcAct = srcAct;\n");
        stringBuilder.append("\t}\n\n");
        stringBuilder.append("\tstatic public Router with(Activity srcAct) {\n");
        stringBuilder.append("\t\treturn new Router(srcAct);\n");
        stringBuilder.append("\t}\n\n");
        stringBuilder.append("\tpublic Router requestCode(int requestCode) {\n");
        stringBuilder.append("\t\tthis.requestCode = requestCode;\n");
        stringBuilder.append("\t\treturn this;\n");
        stringBuilder.append("\t}\n\n");
        // `start()` needs a prior to-method call, because `mIntent` is only created there. After
        // launching it nulls `srcAct` and `targetAct`, so one Router serves a single launch.
        stringBuilder.append("\tpublic void start() {\n");
        stringBuilder.append("\t\tthis.mIntent.setClass(this.srcAct,this.targetAct);\n");
        stringBuilder.append("\t\tif(requestCode > 0)\n");
        stringBuilder.append("\t\t\tthis.srcAct.startActivityForResult(this.mIntent,requestCode);\n");
        stringBuilder.append("\t\telse\n");
        stringBuilder.append("\t\t\tthis.srcAct.startActivity(this.mIntent);\n");
        stringBuilder.append("\t\tthis.srcAct = null;\n");
        stringBuilder.append("\t\tthis.targetAct = null;\n");
        stringBuilder.append("\t}\n\n");

        Set<? extends Element> set = roundEnv.getElementsAnnotatedWith(RouterAct.class);
        for (Element e : set) {

            String simpleName = e.getSimpleName().toString();

            //build function
            stringBuilder.append("\tpublic Router to" + simpleName + "(");

            List<? extends Element> fieldSet = e.getEnclosedElements();
            Map<String,TypeName> paramList =  new HashMap<String, TypeName>();
            for(Element ee:fieldSet){
                // Each `RouterValue` key becomes a parameter name in the generated source, so keys
                // must be valid Java identifiers and distinct within one class. For example, an
                // `int` field with key "userId" gives the parameter "int userId".
                if(ee.getAnnotation(RouterValue.class) != null){
                    TypeName arg = ClassName.get(ee.asType());
                    RouterValue ap = ee.getAnnotation(RouterValue.class);
                    String argName = ap.key();
                    // `paramList` holds only the parameters already written, so a comma goes
                    // before every parameter except the first.
                    if(paramList.size() > 0 ){
                        stringBuilder.append(",");
                    }
                    stringBuilder.append(arg.toString()+ " " + argName);
                    paramList.put(argName,arg);
                }
            }
            stringBuilder.append("){\n");

            try {
                // The binary name gives nested classes the `Outer$Inner` form that `Class.forName`
                // expects.
                stringBuilder.append("\t\ttry{\n");
                // The target class is resolved by name at run time. A failed lookup is rethrown
                // with its cause.
                stringBuilder.append("\t\t\tthis.targetAct =  Class.forName(\"" + processingEnv.getElementUtils().getBinaryName((TypeElement) e) + "\");\n");
                stringBuilder.append("\t\t}catch (Exception e){ throw new RuntimeException(e); }\n");
            }catch(Exception ex){}

            // Each to-method call creates a new `Intent`, so extras from an earlier to-method call
            // on the same Router are dropped.
            stringBuilder.append("\t\tmIntent = new Intent();\n");
            // This line is written into the generated source as a comment recording the parameter
            // count.
            stringBuilder.append("\t\t//paramList: " + paramList.size()+"\n");


            // `HashMap` order makes the `putExtra` order arbitrary, which is harmless because
            // extras are keyed.
            Iterator<Map.Entry<String, TypeName>> it = paramList.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, TypeName> entry = it.next();
                TypeName tn = entry.getValue();
                String argName = entry.getKey();
                if(argName == null){
                    continue;
                }
                // The primitive and `String` branches emit identical text. The matching `putExtra`
                // overload is chosen when the generated Router is compiled.
                if(tn.equals(ClassName.SHORT)){
                    stringBuilder.append("\t\tmIntent.putExtra(\""+argName+"\","+argName+");\n");
                } else if(tn.equals(ClassName.DOUBLE)){
                    stringBuilder.append("\t\tmIntent.putExtra(\""+argName+"\","+argName+");\n");
                } else if(tn.equals(ClassName.LONG)){
                    stringBuilder.append("\t\tmIntent.putExtra(\""+argName+"\","+argName+");\n");
                } else if(tn.equals(ClassName.INT)){
                    stringBuilder.append("\t\tmIntent.putExtra(\""+argName+"\","+argName+");\n");
                } else if(tn.equals(ClassName.FLOAT)){
                    stringBuilder.append("\t\tmIntent.putExtra(\""+argName+"\","+argName+");\n");
                } else if(tn.equals(ClassName.BOOLEAN)){
                    stringBuilder.append("\t\tmIntent.putExtra(\""+argName+"\","+argName+");\n");
                } else if(tn.toString().equals("java.lang.String")){
                    stringBuilder.append("\t\tmIntent.putExtra(\""+argName+"\","+argName+");\n");
                } else if(tn.toString().equals("java.util.ArrayList<java.lang.String>")){
                    // `ArrayList<String>` gets the dedicated list setter, which pairs with
                    // `getStringArrayListExtra` in `AutoInject`.
                    stringBuilder.append("\t\tmIntent.putStringArrayListExtra(\""+argName+"\","+argName+");\n");
                } else {
                    // Every other type goes through a `Serializable` cast, so its value must
                    // implement `Serializable` at run time.
                    stringBuilder.append("\t\tmIntent.putExtra(\""+argName+"\",(java.io.Serializable)"+argName+");\n");
                }
            }

            stringBuilder.append("\t\treturn this;\n");
            stringBuilder.append("\t}\n");
        }
        stringBuilder.append("}\n");
        try {
            // A later processing round that tries to create the same file again gets a
            // `FilerException`, an `IOException` that the catch swallows, so the first round's
            // file stands.
            JavaFileObject f = processingEnv.getFiler().createSourceFile("com.gz.router.Router");
            Writer w = f.openWriter();
            w.write(stringBuilder.toString());
            w.flush();
            w.close();
        } catch (IOException x) {
            // Failed to create file
        }
        return true;
    }


}
