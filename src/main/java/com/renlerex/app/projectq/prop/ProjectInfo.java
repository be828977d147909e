/*
 * Serializable holder for the full detail of one project, with every attribute a public mutable
 * field that callers read and assign directly. Its constructors only copy values in; nothing here
 * validates ranges, parses the date strings or interprets the numeric codes for type, state and
 * area, and toString prints all of it for logging.
 */
package com.renlerex.app.projectq.prop;

import java.io.Serializable;

/**
 * 针对某一个项目的详细信息的实体类
 */
public class ProjectInfo implements Serializable {
    /**
     * Kept fixed so Java serialization accepts data written by earlier builds of this class as
     * long as the value is not changed; fields added later load with default values.
     */
    private static final long serialVersionUID = 1L;
    public int projectID; // 项目的ID
    public String projectName; // 项目的名字
    /**
     * Dates are plain display strings; no format is enforced and nothing here compares or parses
     * them.
     */
    public String startDate; // 开工日期（方便页面显示）
    public String predictDate; // 开工预计日期（方便页面显示）
    public String endDate; // 竣工日期（方便页面显示）
    public long userID; // 项目负责人ID
    public String developer; // 开发商（建设单位/甲方单位）
    public int companyID; // 开发者单位ID
    public int attribute; // 项目类型
    public String projectSector; // 项目行业
    public int projectType; // 项目状态
    public String projectTypeValue;// 项目标签
    public String construction; // 施工单位
    public long investment; // 总投资（万元）
    public int area; // 省区
    public String address; // 详细地址
    public String buildCompany; // 总包单位
    public String inspect; // 第三方监理
    public String proxyCompany; // 代建单位
    public String designCompany; // 勘测设计单位
    public int floors; // 层数
    public int projectState; // 目前项目状态
    public long projectSize; // 建筑面积（平方米）
    public String userName; // 项目负责人姓名
    public String userMobile; // 项目负责人手机号
    /**
     * Day counts are kept as strings, so arithmetic on them needs parsing first and may meet null
     * or non-numeric text.
     */
    public String day; // 施工天数
    public String calendarDay; // 预计日历天数
    
    /**
     * Leaves every String field null and every numeric field 0, for code that fills fields one by
     * one.
     */
    public ProjectInfo() {
    }

    /**
     * Takes all 27 fields in declaration order; many neighbouring parameters share the type String
     * or int, so a swapped argument still compiles and silently lands in the wrong field.
     */
    public ProjectInfo(int projectID, String projectName, String startDate,
            String predictDate, String endDate, long userID, String developer,
            int companyID, int attribute, String projectSector,
            int projectType, String projectTypeValue,String construction, long investment,
            int area, String address, String buildCompany, String inspect,
            String proxyCompany, String designCompany, int floors,
            int projectState, long projectSize, String userName,
            String userMobile, String day, String calendarDay) {
        super();
        this.projectID = projectID;
        this.projectName = projectName;
        this.startDate = startDate;
        this.predictDate = predictDate;
        this.endDate = endDate;
        this.userID = userID;
        this.developer = developer;
        this.companyID = companyID;
        this.attribute = attribute;
        this.projectSector = projectSector;
        this.projectType = projectType;
        this.projectTypeValue = projectTypeValue;
        this.construction = construction;
        this.investment = investment;
        this.area = area;
        this.address = address;
        this.buildCompany = buildCompany;
        this.inspect = inspect;
        this.proxyCompany = proxyCompany;
        this.designCompany = designCompany;
        this.floors = floors;
        this.projectState = projectState;
        this.projectSize = projectSize;
        this.userName = userName;
        this.userMobile = userMobile;
        this.day = day;
        this.calendarDay = calendarDay;
    }

    @Override
    public String toString() {
        // Lists each field in declaration order; null Strings appear as the text null.
        return "ProjectInfo [projectID=" + projectID + ", projectName="
                + projectName + ", startDate=" + startDate + ", predictDate="
                + predictDate + ", endDate=" + endDate + ", userID=" + userID
                + ", developer=" + developer + ", companyID=" + companyID
                + ", attribute=" + attribute + ", projectSector="
                + projectSector + ", projectType=" + projectType
                + ", projectTypeValue=" + projectTypeValue + ", construction="
                + construction + ", investment=" + investment + ", area="
                + area + ", address=" + address + ", buildCompany="
                + buildCompany + ", inspect=" + inspect + ", proxyCompany="
                + proxyCompany + ", designCompany=" + designCompany
                + ", floors=" + floors + ", projectState=" + projectState
                + ", projectSize=" + projectSize + ", userName=" + userName
                + ", userMobile=" + userMobile + ", day=" + day
                + ", calendarDay=" + calendarDay + "]";
    }

    
    
}
