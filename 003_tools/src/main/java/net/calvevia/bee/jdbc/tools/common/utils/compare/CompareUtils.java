/*
 * Compares a source column list with a target column list. It records the source columns the
 * target lacks, those it holds with another data type, and those it holds with a smaller size or
 * scale. The other overloads load the two lists from a named table or from a query's result
 * columns, on one or two DataSources, through StructureUtils. They then hand both lists to the
 * list-based buildStructureResult. A failure while loading columns arrives as ExecuteException.
 */
package net.calvevia.bee.jdbc.tools.common.utils.compare;

import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import net.calvevia.bee.jdbc.tools.common.utils.CollectionUtils;
import net.calvevia.bee.jdbc.tools.common.utils.StructureUtils;
import net.calvevia.bee.jdbc.tools.common.utils.compare.dto.CheckStructureResultDto;
import net.calvevia.bee.jdbc.tools.component.structure.dto.ColumnDto;

public class CompareUtils {

    /**
     * 构建 检查结构 结果集
     */
    public static CheckStructureResultDto buildStructureResult(List<ColumnDto> sourceCols, List<ColumnDto> targetCols) {
        CheckStructureResultDto resultDto = new CheckStructureResultDto();
        List<String> pks = new ArrayList<>();
        // A null or empty target means every source column must be added. The column count is 0,
        // same is false, and pks gathers the source primary keys. The method returns early, so no
        // type or size checks run.
        if (CollectionUtils.isEmpty(targetCols)) {
            resultDto.setColumns(0);
            resultDto.setAddColumns(sourceCols);
            resultDto.setSame(false);
            for (ColumnDto remoteCol : sourceCols) {
                if (remoteCol.isPk()) {
                    pks.add(remoteCol.getColumnName());
                }
            }
            resultDto.setPks(pks);
            return resultDto;
        } else {
            resultDto.setColumns(targetCols.size());
            resultDto.setPks(pks);
        }
        // Each source column is paired with the first target column whose name matches ignoring
        // case, so source ID pairs with target id. Source primary keys are collected whether or
        // not a match is found.
        for (ColumnDto remoteCol : sourceCols) {
            if (remoteCol.isPk()) {
                pks.add(remoteCol.getColumnName());
            }
            boolean found = false;
            ColumnDto sameColumn = null;
            for (ColumnDto localCol : targetCols) {
                if (remoteCol.getColumnName().equalsIgnoreCase(localCol.getColumnName())) {
                    found = true;
                    sameColumn = localCol;
                    break;
                }
            }
            if (found) {
                // A differing data type puts the column in warnColumns and skips the size check.
                // Warnings do not count against the same flag.
                if (!sameColumn.getDataType().equals(remoteCol.getDataType())) {
                    resultDto.getWarnColumns().add(remoteCol);
                    continue;
                }
                // With the same category, a larger source size or scale marks a diff. For example,
                // source size 50 against target 20 is a diff, while source 10 against target 20 is
                // not.
                if (sameColumn.getDataType().getDataCategory() == remoteCol.getDataType().getDataCategory() && (remoteCol.getColumnSize() > sameColumn.getColumnSize() || remoteCol.getDecimalDigits() > sameColumn.getDecimalDigits())) {
                    resultDto.getDiffColumns().add(remoteCol);
                }
            } else {
                // A source column with no name match in the target must be added.
                resultDto.getAddColumns().add(remoteCol);
            }
        }
        // same is true only when no column needs adding or widening, even if warnColumns is
        // non-empty.
        resultDto.setSame(CollectionUtils.isEmpty(resultDto.getAddColumns()) && CollectionUtils.isEmpty(resultDto.getDiffColumns()));
        return resultDto;
    }

    /**
     * 构建 检查结构 结果集
     */
    public static CheckStructureResultDto buildStructureResult(DataSource sourceDataSource, String sourceTable, DataSource targetDataSource, String targetTable) {
        List<ColumnDto> sourceCols = getTableCols(sourceDataSource, sourceTable);
        List<ColumnDto> targetCols = getTableCols(targetDataSource, targetTable);
        return buildStructureResult(sourceCols, targetCols);
    }

    public static CheckStructureResultDto buildSqlStructureResult(DataSource sourceDataSource, String sql, DataSource targetDataSource, String targetTable) {
        List<ColumnDto> sourceCols = getSqlCols(sourceDataSource, sql);
        List<ColumnDto> targetCols = getTableCols(targetDataSource, targetTable);
        return buildStructureResult(sourceCols, targetCols);
    }

    /**
     * Runs the same query against both DataSources and compares the two result column lists.
     */
    public static CheckStructureResultDto buildSqlStructureResult(DataSource sourceDataSource, String sql, DataSource targetDataSource){
        List<ColumnDto> sourceCols = getSqlCols(sourceDataSource, sql);
        List<ColumnDto> targetCols = getSqlCols(targetDataSource, sql);
        return buildStructureResult(sourceCols, targetCols);
    }

    public static List<ColumnDto> getSqlCols(DataSource dataSource, String sql){
        return StructureUtils.loadSqlColumn(dataSource, sql);
    }

    /**
     * Compares the table of the same name in the two DataSources.
     */
    public static CheckStructureResultDto buildStructureResult(DataSource sourceDataSource, DataSource targetDataSource, String table) {
        List<ColumnDto> sourceCols = getTableCols(sourceDataSource, table);
        List<ColumnDto> targetCols = getTableCols(targetDataSource, table);
        return buildStructureResult(sourceCols, targetCols);
    }

    public static List<ColumnDto> getTableCols(DataSource dataSource, String tableName){
        return StructureUtils.loadTableColumn(dataSource, tableName);
    }
}
