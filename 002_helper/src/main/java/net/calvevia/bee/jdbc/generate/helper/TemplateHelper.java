/*
 * Generates source files from a directory of templates, one rendering pass per database table. A
 * helper built from a GeneratorDto picks data sources (one per center that has its own, plus the
 * top-level one), reads each table and its columns into TableVo and ColumnVo objects, then renders
 * every template file with a data map assembled in loadTemplateData. New outputs are written
 * directly. With append enabled, an existing Java file is merged with a freshly rendered temporary
 * copy through JavaParser, covering imports, annotations, fields and methods. The tableNames set
 * is shared state that filters every pass; when it is empty, all tables are used.
 */
package net.calvevia.bee.jdbc.generate.helper;

import com.github.javaparser.JavaParser;
import com.github.javaparser.ParseResult;
import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.ImportDeclaration;
import com.github.javaparser.ast.Modifier;
import com.github.javaparser.ast.NodeList;
import com.github.javaparser.ast.body.FieldDeclaration;
import com.github.javaparser.ast.body.MethodDeclaration;
import com.github.javaparser.ast.body.Parameter;
import com.github.javaparser.ast.body.TypeDeclaration;
import com.github.javaparser.ast.expr.AnnotationExpr;
import com.github.javaparser.ast.stmt.BlockStmt;

import freemarker.template.TemplateException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.sql.DataSource;

import net.calvevia.bee.jdbc.generate.directive.MapperElDirective;
import net.calvevia.bee.jdbc.generate.model.CenterDto;
import net.calvevia.bee.jdbc.generate.model.ColumnVo;
import net.calvevia.bee.jdbc.generate.model.GeneratorDto;
import net.calvevia.bee.jdbc.generate.model.TableVo;
import net.calvevia.bee.jdbc.generate.utils.FileUtils;
import net.calvevia.bee.jdbc.generate.utils.GeneratorUtils;
import net.calvevia.bee.jdbc.generate.utils.StringUtils;
import net.calvevia.bee.jdbc.generate.utils.id.IdUtil;
import net.calvevia.bee.jdbc.tools.common.utils.CollectionUtils;
import net.calvevia.bee.jdbc.tools.common.utils.DataSourceUtils;
import net.calvevia.bee.jdbc.tools.common.utils.StructureUtils;
import net.calvevia.bee.jdbc.tools.component.structure.dto.ColumnDto;
import net.calvevia.bee.jdbc.tools.component.structure.dto.TableDto;

public class TemplateHelper {

    /**
     * Configuration read by every step: data sources, centers, template dir and target, overwrite
     * and append flags, and extra template values.
     */
    private final GeneratorDto generatorDto;

    /**
     * Filter on raw SQL table names; it only grows, so names from repeated generateByAllTable
     * calls on one helper accumulate.
     */
    private final Set<String> tableNames = new HashSet<>();

    /**
     * One parser instance is reused for every merged or newly created Java file.
     */
    private final JavaParser javaParser = new JavaParser();

    private TemplateHelper(GeneratorDto generatorDto) {
        this.generatorDto = generatorDto;
        // Called on the class, so this sets state shared by all TableVo instances, and the most
        // recently built helper's prefixes apply everywhere.
        TableVo.setRemovePrefixs(generatorDto.getRemovePrefixs());
    }

    public static TemplateHelper build() {
        // Configuration comes from GeneratorUtils.load() rather than from the caller.
        return new TemplateHelper(GeneratorUtils.load());
    }

    public static TemplateHelper build(GeneratorDto generatorDto) {
        return new TemplateHelper(generatorDto);
    }

    /**
     * With no arguments the filter stays as it is, which means all tables when the set is still
     * empty.
     */
    public void generateByAllTable(String... tableNames) {
        this.tableNames.addAll(Arrays.asList(tableNames));
        this.loadDbTable();
    }

    /**
     * Chooses the passes. Example: centers A (own datasource) and B (none) give two passes: A's
     * database with center A, then the top-level database with a null center, where B is found
     * later from each table's prefix.
     */
    public void loadDbTable() {
        if (CollectionUtils.isEmpty(this.generatorDto.getCenters())) {
            loadDbTable(DataSourceUtils.createDataSource(this.generatorDto.getDatasource().getUrl(), this.generatorDto.getDatasource().getUsername(), this.generatorDto.getDatasource().getPassword()), null);
        } else {

            for (CenterDto center : this.generatorDto.getCenters()) {
                if (center.getDatasource() != null) {
                    loadDbTable(DataSourceUtils.createDataSource(center.getDatasource().getUrl(), center.getDatasource().getUsername(), center.getDatasource().getPassword()), center);

                }
            }

            // True when at least one center has no datasource; a single top-level pass serves all
            // such centers.
            if (this.generatorDto.getCenters().stream().filter(centerDto -> centerDto.getDatasource() == null).findAny().orElse(null) != null) {
                loadDbTable(DataSourceUtils.createDataSource(this.generatorDto.getDatasource().getUrl(), this.generatorDto.getDatasource().getUsername(), this.generatorDto.getDatasource().getPassword()), null);
            }

        }
    }

    public void loadDbTable(DataSource dataSource, CenterDto center) {
        // Reads the table list once per data source; columns are fetched per table further down.
        List<TableDto> list = StructureUtils.loadTables(dataSource, "table", true);
        for (TableDto tableDto : list) {
            // A table outside a non-empty filter is skipped before any further work.
            if (!this.tableNames.isEmpty() && !this.tableNames.contains(tableDto.getTableName())) {
                continue;
            }
            // Blank remarks become an empty string and line breaks become spaces, so a remark
            // reaches the templates as one line.
            tableDto.setRemarks(StringUtils.isBlank(tableDto.getRemarks()) ? "" : tableDto.getRemarks().replaceAll("\n", " "));

            // A null center while every configured center owns a datasource leaves nothing to
            // generate, so the whole method returns at the first table that passes the filter. The
            // no-argument loadDbTable never reaches this case.
            if (center == null && !CollectionUtils.isEmpty(this.generatorDto.getCenters()) && this.generatorDto.getCenters().stream().allMatch(centerDto -> centerDto.getDatasource() != null)) {
                return;
            }

            System.out.println("load   table name "+ tableDto.getTableName());
            System.out.println("load   table remark "+ tableDto.getRemarks());
            TableVo tableVo = new TableVo();
            tableVo.setRemarks(tableDto.getRemarks());
            tableVo.setSqlName(tableDto.getTableName());
            // The alias is the class name with a lower-case first letter, as computed by TableVo.
            tableVo.setTableAlias(tableVo.getClassNameFirstLower());
            List<ColumnDto> columnDtos = loadDbColumn(dataSource, tableDto.getTableName());
            for (ColumnDto columnDto : columnDtos) {

                columnDto.setRemarks(StringUtils.isBlank(columnDto.getRemarks()) ? "" : columnDto.getRemarks().replaceAll("\n", " "));
                // Each column keeps a reference to its TableVo and is added to it in database
                // order.
                ColumnVo columnVo = new ColumnVo(tableVo, columnDto.getDataType(), columnDto.getColumnName(), columnDto.getColumnSize(), columnDto.getDecimalDigits(), columnDto.isPk(), columnDto.isAutoincrement(), columnDto.isNullable(), columnDto.getRemarks());
                tableVo.addColumn(columnVo);
            }
            // Template and IO failures for one table are printed, and the loop goes on with the
            // next table.
            try {
                readTemplate(center, tableVo);
            } catch (IOException | TemplateException e) {
                e.printStackTrace();
            }
        }
    }

    public List<ColumnDto> loadDbColumn(DataSource dataSource, String tableName) {
        return StructureUtils.loadTableColumn(dataSource, tableName);
    }

    /**
     * Builds a new map on each call. Extend values go in first, base data overwrites them, and
     * module data overwrites both, so later puts win on equal keys.
     */
    private Map<String, Object> loadTemplateData(CenterDto center, TableVo tableVo) {

        Map<String, Object> map = new HashMap<>(this.generatorDto.getExtend());

        //load base data
        loadBaseData(map, tableVo);

        String tableName = tableVo.getSqlName();

        if (!StringUtils.isBlank(this.generatorDto.getRemovePrefixs())) {
            tableName = TableVo.removeTableSqlNamePrefix(tableName);
        }

        // Module prefix is the text before the first underscore after configured prefixes are
        // stripped. Example: "sys_user" gives "sys"; "orders", with no underscore, gives "orders".
        String prefix = tableName.split("_")[0];

        if (center == null) {
            // With several centers listing the same module, findAny returns one of them; with no
            // match, center stays null and top-level defaults are used.
            center = this.generatorDto.getCenters().stream().filter(centerDto -> centerDto.getModules().contains(prefix)).findAny().orElse(null);
        }

        //load module data
        loadModuleData(map, prefix, center);

        return map;
    }


    private void loadBaseData(Map<String, Object> map, TableVo tableVo) {
        map.put("now", new Date());
        map.put("name", this.generatorDto.getName());
        map.put("description", this.generatorDto.getDescription());
        map.put("mapperEl", new MapperElDirective());
        map.put("table", tableVo);
        // IdUtil.getId() is called for each map, and a map is built once per output name and once
        // per rendered content.
        map.put("uid",  IdUtil.getId()  + "");
        map.put("className", tableVo.getClassName());
        map.put("basePackage", this.generatorDto.getbasePackage());
        // Package names become directory paths, for example "a.b.c" to "a/b/c".
        map.put("basePackageDir", this.generatorDto.getbasePackage().replace('.', '/'));
        map.put("xmlPackageDir", this.generatorDto.getXmlPackage().replace('.', '/'));
    }

    private void loadModuleData(Map<String, Object> map, String prefix, CenterDto center) {

        // Without a center, fixed defaults are used; centerPort is the integer 8080 here but a
        // String from a center.
        if (center == null) {
            map.put("centerName", this.generatorDto.getName());
            map.put("centerNameCap", StringUtils.captureName(this.generatorDto.getName()));
            map.put("centerCode", "00");
            map.put("centerPort", 8080);
            map.put("modules", this.generatorDto.getModules());
            map.put("url", this.generatorDto.getDatasource().getUrl());
            map.put("password", this.generatorDto.getDatasource().getPassword());
            map.put("username", this.generatorDto.getDatasource().getUsername());
        } else {
            // Center extend values are added first, so the fixed keys below override them;
            // description replaces the top-level one.
            map.putAll(center.getExtend());
            map.put("centerName", center.getName());
            map.put("centerNameCap", StringUtils.captureName(center.getName()));
            map.put("description", center.getDescription());
            map.put("centerCode", center.getCode());
            map.put("centerPort", center.getPort().toString());

            map.put("modules", center.getModules());

            // A center without its own datasource reports the top-level connection settings.
            if (center.getDatasource() != null) {
                map.put("url", center.getDatasource().getUrl());
                map.put("password", center.getDatasource().getPassword());
                map.put("username", center.getDatasource().getUsername());
            } else {
                map.put("url", this.generatorDto.getDatasource().getUrl());
                map.put("password", this.generatorDto.getDatasource().getPassword());
                map.put("username", this.generatorDto.getDatasource().getUsername());
            }
        }

        // moduleName is the table prefix even when a center was resolved.
        map.put("moduleName", prefix);
    }

    public void readTemplate(CenterDto center, TableVo tableVo) throws IOException, TemplateException {


        System.out.println("****************Relative****************");

        String dir = this.generatorDto.getTemplate().getDir();
        String target = this.generatorDto.getTemplate().getTarget();
        // A blank target writes outputs relative to the working directory.
        if (StringUtils.isBlank(target)) {
            target = ".";
        }
        for (String relativePath : FileUtils.readDir(dir, null)) {
            // The directory and relative path are joined with no separator added.
            String filePath = dir + relativePath;
            // The template path itself is rendered with the data map, so placeholders in file
            // names resolve per table. The dir is then removed, used as a regular expression, and
            // double slashes collapse.
            String fullName = FileUtils.printFileName(filePath, loadTemplateData(center, tableVo)).replaceAll(dir, "").replaceAll("//", "/");
            File file = new File(target + fullName);
            // A freshly created parent cannot contain the file yet. An existing file is skipped
            // unless overwrite is set.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            } else if (file.exists() && !this.generatorDto.isOverwrite()) {
                continue;
            }

            // An existing file with append set is merged only when it is Java; other existing
            // files are then left untouched. Without append, an existing file is rendered over.
            if (file.exists() && this.generatorDto.isAppend()) {
                if (fullName.endsWith(".java")) {

                    // The template is rendered into a temporary file so that both versions can be
                    // parsed as Java.
                    File fileTemp = File.createTempFile("temp", ".java");
                    printFile(center, tableVo, filePath, fileTemp);

                    ParseResult<CompilationUnit> editResult = javaParser.parse(file);
                    // A parse failure yields null here, and requireNonNull below throws
                    // NullPointerException, which the caller's catch does not handle.
                    CompilationUnit editUnit = editResult.getResult().orElse(null);

                    ParseResult<CompilationUnit> templateResult = javaParser.parse(fileTemp);
                    CompilationUnit templateUnit = templateResult.getResult().orElse(null);

                    Set<String> imports = new HashSet<>();
                    Set<String> annotations= new HashSet<>();

                    // Imports are compared by name only; template imports missing from the file
                    // are appended.
                    for (ImportDeclaration importDeclaration : Objects.requireNonNull(editUnit).getImports()) {
                        imports.add(importDeclaration.getNameAsString());
                    }

                    for (ImportDeclaration importDeclaration : Objects.requireNonNull(templateUnit).getImports()) {
                        String name = importDeclaration.getNameAsString();

                        if (!imports.contains(name)) {
                            editUnit.getImports().add(importDeclaration);
                        }
                    }

                    //class
                    TypeDeclaration<?> editType = editUnit.getType(0);
                    // Only the first type declared in each unit is merged.
                    TypeDeclaration<?> templateType = templateUnit.getType(0);

                    // Annotations are matched by name, so a template annotation with different
                    // arguments is not applied.
                    for (AnnotationExpr annotationExpr : Objects.requireNonNull(editType).getAnnotations()) {
                        annotations.add(annotationExpr.getNameAsString());
                    }

                    for (AnnotationExpr annotationExpr : Objects.requireNonNull(templateType).getAnnotations()) {
                        String name = annotationExpr.getNameAsString();
                        if (!annotations.contains(name)) {
                            editType.getAnnotations().add(annotationExpr);
                        }
                    }

                    // Fields and methods merge only when both first types have the same simple
                    // name.
                    if (editType.getName().getId().equals(templateType.getName().getId())) {

                        // An existing Javadoc on the type is kept; otherwise the template's is
                        // taken.
                        if (!editType.getJavadocComment().isPresent()) {
                            editType.setJavadocComment(templateType.getJavadocComment().orElse(null));
                        }


                        //fields
                        for (FieldDeclaration field : templateType.getFields()) {

                            // A field is keyed by its first variable's name; serialVersionUID is
                            // skipped, so the file's value survives.
                            String name = field.getVariable(0).getName().getId();
                            if ("serialVersionUID".equals(name)) {
                                continue;
                            }
                            FieldDeclaration editField = editType.getFieldByName(name).orElse(null);

                            if (editField == null) {
                                // A missing field is created with the template's type and
                                // modifiers before its details are copied.
                                editField = editType.addField(field.getCommonType(), name, field.getModifiers().stream().map(Modifier::getKeyword).toArray(Modifier.Keyword[]::new));
                            }

                            // The declarators are replaced, so the template's initializer replaces
                            // the file's.
                            editField.setVariables(field.getVariables());
                            editField.setComment(field.getComment().orElse(null));

                            if (field.getAnnotations() != null && editField.getAnnotations() != null) {
                                // File-only annotations are appended to the template's list, and
                                // that list becomes the field's. The result is the template's
                                // annotations followed by those only in the file.
                                editField.getAnnotations().stream().filter(annotation -> !field.isAnnotationPresent(annotation.getNameAsString())).forEach(field.getAnnotations()::add);
                                editField.setAnnotations(field.getAnnotations());
                            } else if (field.getAnnotations() != null && editField.getAnnotations() == null) {
                                editField.setAnnotations(field.getAnnotations());
                            }

                            // The Javadoc always follows the template, even when the template has
                            // none.
                            editField.setJavadocComment(field.getJavadocComment().orElse(null));
                        }


                        //methods
                        for (MethodDeclaration method : templateType.getMethods()) {

                            String name = method.getName().getId();

                            // Methods are matched by name only, without looking at parameter
                            // types.
                            MethodDeclaration editMethod = editType.getMethodsByName(name).stream().findAny().orElse(null);


                            // Overloaded names on either side are skipped entirely; only
                            // one-to-one matches are merged.
                            if (editType.getMethodsByName(name).size() <= 1 && templateType.getMethodsByName(name).size() <= 1) {
                                if (editMethod == null) {
                                    // A method missing from the file is copied from the template
                                    // as a whole.
                                    editMethod = editType.addMethod(method.getName().getId(), method.getModifiers().stream().map(Modifier::getKeyword).toArray(Modifier.Keyword[]::new));
                                    editMethod.setBody(method.getBody().orElse(null));
                                    editMethod.setParameters(method.getParameters());
                                    editMethod.setComment(method.getComment().orElse(null));
                                    editMethod.setAnnotations(method.getAnnotations());
                                    editMethod.setType(method.getType());
                                    editMethod.setJavadocComment(method.getJavadocComment().orElse(null));
                                }
                                BlockStmt editBody = editMethod.getBody().orElse(null);
                                BlockStmt templateBody = method.getBody().orElse(null);

                                // Bodies count as equal when they match after removing runs of
                                // spaces and line breaks, or when both are absent. Example: "{
                                // return x; }" and "{\n    return x;\n}" both reduce to
                                // "{returnx;}". Tabs are not removed.
                                boolean isEquals = editBody == null && templateBody == null || (templateBody != null && editBody != null && templateBody.toString().replaceAll(" +", "").replaceAll("\n", "").equals(editBody.toString().replaceAll(" +", "").replaceAll("\n", "")));
                                //body
                                if (editMethod.getParameters().stream().anyMatch(parameter -> parameter.getType().asString().contains(tableVo.getClassName())) ||
                                        method.getParameters().size() != editMethod.getParameters().size()) { //methods taking the entity type or with another parameter count stay unchanged
                                    // The parameter check is a substring test, so a class named
                                    // User also matches a UserVo parameter.
                                    continue;
                                } else {
                                    if (isEquals) {
                                        // The template body is written only when it already equals
                                        // the file's apart from whitespace, so an edited body in
                                        // the file is kept.
                                        editMethod.setBody(method.getBody().orElse(null));
                                    }
                                }
                                // For methods that reach this point, the parameters, comment,
                                // annotations, return type and Javadoc all follow the template.
                                editMethod.setParameters(method.getParameters());
                                editMethod.setComment(method.getComment().orElse(null));

                                if (method.getAnnotations() != null && editMethod.getAnnotations() != null) {
                                    editMethod.getAnnotations().stream().filter(annotation -> !method.isAnnotationPresent(annotation.getNameAsString())).forEach(method.getAnnotations()::add);
                                    editMethod.setAnnotations(method.getAnnotations());
                                } else if (method.getAnnotations() != null && editMethod.getAnnotations() == null) {
                                    editMethod.setAnnotations(method.getAnnotations());
                                }
                                editMethod.setType(method.getType());
                                editMethod.setJavadocComment(method.getJavadocComment().orElse(null));
                            }

                        }
                    }
                    System.out.println("edit file " + fullName);
                    // The merged unit replaces the file's whole content.
                    Writer writer = new FileWriter(file, false);
                    writer.write(editUnit.toString());
                    writer.close();
                    // The temporary file is removed only after a successful write; an exception
                    // earlier leaves it behind.
                    fileTemp.delete();
                }
            } else {
                System.out.println("create file " + fullName);
                // The rendered output is written first, then parsed and printed again through
                // JavaParser, which reformats the Java file.
                printFile(center, tableVo, filePath, file);
                if (fullName.endsWith(".java")) {
                    ParseResult<CompilationUnit> result = javaParser.parse(file);
                    CompilationUnit value = result.getResult().orElse(null);
                    System.out.println("edit file " + fullName);
                    Writer writer = new FileWriter(file, false);
                    writer.write(Objects.requireNonNull(value).toString());
                    writer.close();
                }
            }
        }
    }

    private boolean compare(NodeList<Parameter> parameters1, NodeList<Parameter> parameters2) {

        int parameters1Size = parameters1.size();
        for (int i = 0; i < parameters1Size; i++) {

            Parameter parameter = parameters1.get(i);
            Parameter parameter2 = parameters2.get(i);

            if (!parameter.getName().getId().equals(parameter2.getName().getId())) {
                return false;
            }
        }
        return true;
    }

    private void printFile(CenterDto center, TableVo tableVo, String filePath, File file) throws IOException, TemplateException {
        // Opening the stream creates the file or truncates it; the template is rendered with a
        // freshly built data map.
        FileOutputStream fileOutputStream = new FileOutputStream(file);

        FileUtils.printFile(filePath, loadTemplateData(center, tableVo), fileOutputStream);
    }
}
