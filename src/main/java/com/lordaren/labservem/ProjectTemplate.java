/*
 * Plain data holder for a project template: its id, name, entry date and extra info. Each value is
 * set and read through its own accessor with no checks, and the package-private fields can also be
 * reached directly by same-package code.
 */
package com.lordaren.labservem;

public class ProjectTemplate {
    Integer projectId;
    String templateName;
    String dateEntered;
    String otherInfo;

    public void setProjectId(Integer projectId) {
        this.projectId = projectId;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public void setDateEntered(String dateEntered) {
        this.dateEntered = dateEntered;
    }

    public void setOtherInfo(String otherInfo) {
        this.otherInfo = otherInfo;
    }

    public Integer getProjectId() {
        return projectId;
    }

    public String getTemplateName() {
        return templateName;
    }

    public String getDateEntered() {
        return dateEntered;
    }


    public String getOtherInfo() {
        return otherInfo;
    }
}
