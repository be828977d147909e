/*
 * Holds the app's shared constants: server addresses, the SD card path, permission codes, tab
 * indexes, server result codes and request names. Fields of an interface are implicitly public
 * static final, so each value, including the external storage state and path, is computed once
 * when the interface is first initialised. URL and DOWN_URL are built from WEB_URL.
 */
package com.renlerex.app.projectq.constant;

import android.os.Environment;

public interface ConstantFlag {
	/**
	 * The projectq.server system property must be set before this interface is first touched. URL
	 * and DOWN_URL are derived once, so later changes to the property are not seen.
	 */
	public static final String WEB_URL = System.getProperty("projectq.server", "http://203.0.113.10:8086");
	public static final String URL = WEB_URL + "/api/";
	public static final String DOWN_URL = WEB_URL + "/AppDownload/1/projectqing.apk";
	/**---------------------------------我是分割线----------普通数据-----------------------------------**/
	String SDCARD_STATE = Environment.getExternalStorageState();	// SD卡
	/**
	 * The trailing slash lets file names be appended directly.
	 */
	String SDCARD_PATH_DIR = Environment.getExternalStorageDirectory().getPath() +	// SD卡路径
			"/mImage/";
	/**
	 * Each entry is a different single bit, so the codes can be OR-ed together and tested with
	 * AND. The array order is not bit order; for example, the first entry is 0x40.
	 */
	int[] FUNCTION_PERMISSION_ENCODING = {0x00000040, 0x00000020, 0x00000001, 0x00000002, 0x00000004,	// 权限编码
		0x00000008, 0x00000010, 0x00000100, 0x00000080, 0x00000200};
	/**
	 * The five tab indexes run from 0 to 4 with no gaps.
	 */
	int PROJECTQ_FRAGMENT_INDEX = 0;	// 广场
	int BUILD_PRO_FRAGMENT_INDEX = 1;	// 建立项目
	int MESSAGE_BOX_FRAGMENT_INDEX = 2;	// 消息盒子
	int PERSONAL_CENTER_FRAGMENT_INDEX = 3;	// 个人中心
	int MORE_FRAGMENT_INDEX = 4;	// 更多
	
	/**---------------------------------我是分割线----------返回码-----------------------------------**/
	int SUCCESS = 1;		//成功
	/**
	 * These codes are compared with the Tag field of server JSON replies, as UnitsList does.
	 * SUCCESS is 1; both failure codes are negative.
	 */
	int EXCEPTION = -1;		//异常
	int FAILURE = -2;		//失败
	
	/**---------------------------------我是分割线----------请求方式-----------------------------------**/
	String POST_LIST = "PostList";	// 职务列表
	String USER_LOGIN = "UserLogin";	// 用户登录
	String USER_REGISTER = "UserRegister";	// 用户注册
	String UPDATE_PASSWORD = "UpdatePassWord";	// 修改密码
	String USER_PROJECT_LIST = "UserProjectList";	// 用户项目列表
	String NEW_USER_PROJECT = "NewUserProject";	// 新建项目
	String PROJECT_UPDATE_INFO = "ProjectUpdateInfo";	// 修改项目
	String PROJECT_INFO = "ProjectInfo";	// 项目详情
	String KNOWLEDGE_BASE_LIST = "KnowledgeBaseList";	// 知识库列表
	String KNOWLEDGE_BASE = "KnowledgeBase";	// 添加知识库
	String KNOWLEDGE_BASE_INFO = "KnowledgeBaseInfo";	// 知识库详情
	String KNOWLEDGE_BASE_SHARE = "KnowledgeBaseShare";	// 知识库分享
	String FEED_BACK = "Feedback";	// 意见反馈
	String PROJECT_LOG_ADD = "ProjectLogAdd";	// 项目日志添加
	String PROJECT_RELEASE_ANNOUNCE = "ProjectReleaseAnnounce";	// 发项目公告
	String PROJECT_ANNOUNCE_LIST = "ProjectAnnounceList";	// 项目公告列表
	String IMAGE_ARCHIVES = "ImageArchives";	// 添加项目图像文档
	String IMAGE_ARCHIVES_INFO = "ImageArchivesInfo";	// 图像文档获取
	String ACCOUNT_ADD = "AccountAdd";	// 添加项目收支
	String ACCOUNT_TYPE_LIST = "AccountTypeList";		// 获取收支
	String DEPARTMENT_UNIT_ADD = "DepartmentUnitAdd";		// 部门班组添加
	String DEPARTMENT_UNIT_UPDATE = "DepartmentUnitUpdate";		// 修改部门班组信息
	String DEPARTMENT_UNIT_LIST = "DepartmentUnitList";		// 部门班组列表
	String POINT_WORKERS_ADD = "PointworkersAdd";		// 建立点工人员
	String POINT_WORKERS_LIST = "PointworkersList";		// 点工列表
	String MACHINE_DUTY_ADD = "MachineDutyAdd";		// 机械值班
	String MACHINE_DUTY_LIST = "MachineDutyList";		// 机械值班列表
	String WORK_ATTENDANCE_ADD = "WorkAttendanceAdd";		// 添加考勤
	String WORK_ATTENDANCE_LIST = "WorkAttendanceList";		// 考勤列表
	String PROJECT_INVITE = "ProjectInvite";	// 项目外授邀请注册
	String SHARE = "Share";		// 分享
	String ADMIN_PROJECT_UPDATE = "AdminProjectUpdate";	// 管理员更改项目
	String PROJECT_INVITE_CONFIRM = "ProjectInviteConfirm";	// 同意项目邀请
	String PROJECT_RELEASE_TASK = "ProjectReleaseTask";	// 发布项目任务
	String PROJECT_TASK_LIST = "ProjectTaskList";	// 项目任务列表
	String PROJECT_TASK_REPLY = "ProjectTaskReply";	// 回复项目任务
	String PROJECT_USER_LIST = "ProjectUserList";	// 项目单位人员
	String SELECT_USER = "SelectUser";	// 查询详细人员
	String UPDATE_USER_INFO = "UpdateUserInfo";
	String PROJECT_CREATE_QUANTITY = "ProjectCreateQuantity";
	String MAX_VERSION_CODE = "MaxVersionCode";
	String MESSAGE_BOX = "MessageBox";
	String MESSAGE_COUNT = "MessageCount";
	String MESSAGE_INFO = "MessageInfo";
}
