package com.brivevik.school.haifu.data;

/**
 * 用户权限
 *
 */
public enum USER_Jurisdiction {
	/**
	 * Null is the default role, and User_Information resets to it in clear().
	 */
	Null,			/**空*/
	Student,		/**学生*/
	Parents,		/**家长*/
	Janitors,		/**校工*/
	Teacher,		/**老师*/
	Principal,		/**校长*/
	Messager		/**管理员*/
}
