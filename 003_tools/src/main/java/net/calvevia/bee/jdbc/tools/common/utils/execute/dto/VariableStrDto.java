/*
 * Mutable bean with only getters and setters: an int start that defaults to 0, the variable text,
 * a nullable Integer type and a list of child instances of the same class, so entries can nest
 * into a tree.
 */
package net.calvevia.bee.jdbc.tools.common.utils.execute.dto;

import java.util.List;

public class VariableStrDto {

    private int start;

    private String variableStr;

    private Integer variableType;

    /**
     * Children of the same type; null until setSubs is called, which stores the given list
     * reference as it is.
     */
    private List<VariableStrDto> subs;

    public VariableStrDto() {
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public String getVariableStr() {
        return variableStr;
    }

    public void setVariableStr(String variableStr) {
        this.variableStr = variableStr;
    }

    public Integer getVariableType() {
        return variableType;
    }

    public void setVariableType(Integer variableType) {
        this.variableType = variableType;
    }

    public List<VariableStrDto> getSubs() {
        return subs;
    }

    public void setSubs(List<VariableStrDto> subs) {
        this.subs = subs;
    }
}
