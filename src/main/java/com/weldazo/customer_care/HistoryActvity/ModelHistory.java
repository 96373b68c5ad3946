/*
 * Mutable holder of six string values for one record. Each value has a getter and a setter with no
 * checks, so any value never set stays null.
 */
package com.weldazo.customer_care.HistoryActvity;

public class ModelHistory {

    private String comp, exe, status, date, problem, remark;

    public String getComp() { return comp; }

    public void setComp(String comp) { this.comp = comp; }

    public String getExe() { return exe; }

    public void setExe(String exe) { this.exe = exe; }

    public String getStatus() { return status; }

    public void setStatus(String status) { this.status = status; }

    public String getDate() { return date; }

    public void setDate(String date) { this.date = date; }

    public String getProblem() { return problem; }

    public void setProblem(String problem) { this.problem = problem; }

    public String getRemark() { return remark; }

    public void setRemark(String remark) { this.remark = remark; }
}
