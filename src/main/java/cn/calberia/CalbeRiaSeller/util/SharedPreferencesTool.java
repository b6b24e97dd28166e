package cn.calberia.CalbeRiaSeller.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 工具类，起网络数据的保存功能
 * @purpose SharedPreferencesTool is a tool for you to read and save the values.
 */
public class SharedPreferencesTool {

	/**
	 * Every instance points to the "JR_P2P" file, apart from the "Users" file of
	 * SharedPreferencesFile, so the same key name does not clash between them.
	 */
	private  SharedPreferences preferences;
	
	/**
	 * The shared instance is created by getMStool. It is public, so any class can replace it.
	 */
	public static SharedPreferencesTool mStool;
	
	/**
	 * The instance is created from the first non-null context. With a null context and no instance
	 * yet, this returns null.
	 */
	public static SharedPreferencesTool getMStool(Context context) {
		if(mStool==null&&context!=null){
			mStool=new SharedPreferencesTool(context);
		}
		return mStool;
	}
	
	/**
	 * Direct construction also works. Within one process, instances opened on the same file name
	 * see the same stored values.
	 */
	public SharedPreferencesTool(Context context) {
		super();
		preferences = context.getSharedPreferences("JR_P2P",
				Context.MODE_PRIVATE);
	}
	/**
	 * 保存当前用户的登录状态
	 * @param isLogin		用户的登录状态
	 */
	public void saveLoginState(boolean isLogin) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("LoginState", isLogin);
		// Every save method writes with commit() on the calling thread. The success result is not
		// passed back to the caller.
		editor.commit();
	}
	
	/** 读取Token值	 * @return	返回当前用户的Token值	 * @see #saveToken(String) */
	public String readToken() {
		// A missing token reads as "".
		return preferences.getString("Token", "");
	}
	
	/** 保存当前用户的Token值	 * @param Token	设置当前用户的Token值	 * @see #readToken() */
	public void saveToken(String Token) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("Token", Token);
		editor.commit();
	}
	
	/** 保存当前用户的Token值	 * @param Token	设置当前用户的Token值	 * @see #readToken() */
	public void saveUserToken(String Token) {
		// This writes the same "Token" key as saveToken, so readToken returns whichever value was
		// saved last.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("Token", Token);
		editor.commit();
	}
	
	/** 读取当前用户的登录状态	 * @return	返回当前用户的登录状态	 * @see #saveLoginState(boolean) */
	public boolean readLoginState() {
		// Defaults to false, so a never-saved state counts as logged out.
		return preferences.getBoolean("LoginState", false);
	}
	
	
	/**
	 * 保存身份验证的状态
	 * @param IdVerifyState
	 */
	public void saveIdVerifyState(int IdVerifyState) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("IdVerifyState", IdVerifyState);
		editor.commit();
	}
	
	/**
	 * 得到身份验证的状态
	 * @return
	 */
	public int readIdVerifyState() {
		// Reads 0 when nothing was stored.
		return preferences.getInt("IdVerifyState", 0);
	}
	
	/**
	 * 保存身份验证的备注
	 * @param IdVerifyRemark
	 */
	public void saveIdVerifyRemark(String IdVerifyRemark) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("IdVerifyRemark", IdVerifyRemark);
		editor.commit();
	}
	
	/**
	 * 返回保存的备注 
	 */
	public String readIdVerifyRemark() {
		return preferences.getString("IdVerifyRemark", "");
	}
	
	/**
	 * 保存手势密码启用禁用状态
	 * @param isEnable
	 */
	public void saveIsEnableGesturePassword(boolean isEnable) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("IsEnableGesturePassword", isEnable);
		editor.commit();
	}
	
	/**
	 * 返回保存的手势密码启用禁用状态
	 */
	public boolean readIsEnableGesturePassword() {
		// Defaults to false until a state is saved.
		return preferences.getBoolean("IsEnableGesturePassword", false);
	}
	/** 保存用户的手机号	 * @param phone	要保存的手机号	 * @see #readPhone() */
	public void savePhone(String phone) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("Phone", phone);
		editor.commit();
	}
	
	/** 读取用户的手机号	 * @return	返回用户的手机号	 * @see #savePhone(String) */
	public String readPhone() {
		return preferences.getString("Phone", "");
	}
	
	
	/** 保存用户的姓名	 * @param Name	要保存的姓名	 * @see #readName() */
	public void saveName(String Name) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("Name", Name);
		editor.commit();
	}
	
	/** 读取用户的姓名	 * @return	返回用户的姓名	 * @see #saveName(String) */
	public String readName() {
		return preferences.getString("Name", "");
	}
	
	/** 保存用户的密码	 * @param password	要保存的密码	 * @see #readPassword() */
	public void savePassword(String password) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("Password", password);
		editor.commit();
	}
	
	/** 保存用户的身份证号	 * @param IdCardNo	要保存的身份证号	 * @see #readIdCardNo() */
	public void saveIdCardNo(String IdCardNo) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("IdCardNo", IdCardNo);
		editor.commit();
	}
	
	/** 读取用户的身份证号	 * @return	返回用户的身份证号	 * @see #saveIdCardNo(String) */
	public String readIdCardNo() {
		return preferences.getString("IdCardNo", "");
	}
	
	
	/** 保存用户的银行卡号	 * @param bankAccountNo	要保存的银行卡号	 * @see #readBankAccountNo() */
	public void saveBankAccountNo(String bankAccountNo) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("BankAccountNo", bankAccountNo);
		editor.commit();
	}
	
	/** 读取用户的银行卡号	 * @return	返回用户的银行卡号	 * @see #saveBankAccountNo(String) */
	public String readBankAccountNo() {
		return preferences.getString("BankAccountNo", "");
	}
	
	
	/** 读取用户的密码	 * @return	返回用户的密码	 * @see #savePassword(String) */
	public String readPassword() {
		return preferences.getString("Password", "");
	}
	
	
	/** 保存用户的手势密码	 * @param gesturePassword	要保存的密码号	 * @see #readGesturePassword() */
	public void saveGesturePassword(String gesturePassword) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("GesturePassword", gesturePassword);
		editor.commit();
	}
	
	/** 读取用户的手势密码号	 * @return	返回用户的手势密码	 * @see #saveGesturePassword(String) */
	public String readGesturePassword() {
		return preferences.getString("GesturePassword", "");
	}
	
	
	/** 保存用户的资金密码	 * @param fundPassword	要保存的密码号	 * @see #readFundPassword() */
	public void saveFundPassword(String fundPassword) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("FundPassword", fundPassword);
		editor.commit();
	}
	
	/** 读取用户的资金密码号	 * @return	返回用户的资金密码	 * @see #saveFundPassword(String) */
	public String readFundPassword() {
		return preferences.getString("FundPassword", "");
	}
	
	
	
	/**
	 * 保存意见反馈是否是第一次验证
	 * @param isFirstFeedBack
	 */
	public void saveIsFirstFeedBack(boolean isFirstFeedBack) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("IsFirstFeedBack", isFirstFeedBack);
		editor.commit();
	}
	
	/**
	 * 返回保存的意见反馈是否是第一次验证
	 * @return
	 */
	public boolean readIsFirstFeedBack() {
		// Defaults to true, so a read before any save reports the first feedback.
		return preferences.getBoolean("IsFirstFeedBack", true);
	}
	
	
	/**
	 * 保存程序是否是第一次启动
	 * @param isFirstLaunch
	 */
	public void saveIsFirstLaunch(boolean isFirstLaunch) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("IsFirstLaunch", isFirstLaunch);
		editor.commit();
	}
	

	
	/**
	 * 保存登录是否是第一次启动
	 * @param isFirst
	 */
	public void saveIsFirstLogIn(boolean isFirst) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("IsFirst", isFirst);
		editor.commit();
	}
	
	/**
	 * 返回保存的登录是否是第一次启动
	 * @return
	 */
	public boolean readIsFirstLogIn() {
		// "IsFirst" defaults to false, unlike "IsFirstLaunch" and "IsFirstFeedBack", which default
		// to true.
		return preferences.getBoolean("IsFirst", false);
	}
	
	/**
	 * 返回保存的程序是否是第一次启动
	 * @return
	 */
	public boolean readIsFirstLaunch() {
		// Returns true until saveIsFirstLaunch(false) has been called.
		return preferences.getBoolean("IsFirstLaunch", true);
	}

	/**
	 * 保存用户ID
	 * @param user_id
	 */
	public void saveUserID(String user_id) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("user_id", user_id);
		editor.commit();
	}
	
	
	/**
	 * 读取用户ID
	 * @return
	 */
	public String readUserID() {
		return preferences.getString("user_id", "");
	}
	
	
	/**
	 * 保存用户的照片的路径
	 * @param card_pic1_url
	 */
	public void saveCard_pic1_url(String card_pic1_url) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("card_pic1_url", card_pic1_url);
		editor.commit();
	}
	
	
	/**
	 * 读取用户照片路径
	 * @return
	 */
	public String readCard_pic1_url() {
		return preferences.getString("card_pic1_url", "");
	}
	
	/**
	 * 存银行卡的列表
	 */
	public void saveBankList(String banklist) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("banklist", banklist);
		editor.commit();
	}

	/**
	 * 读银行卡的列表
	 * @return
	 */
	public String readBankList() {
		return preferences.getString("banklist", "");
	}
	
	//支付状态
	public void savePayStatust(String payStatus){
		// The key "payStatus" matches readPayStatus even though the method names differ.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("payStatus", payStatus);
		editor.commit();
	}
	
	//读取支付状态
	public String readPayStatus() {
		return preferences.getString("payStatus", "");
	}
	
	//读取常用的银行卡
	public String readCommonlyUsedBankCard(){
		// "UsedBankCard" is shared with saveCommonlyUsedBankCard; both must use the same key text.
		return preferences.getString("UsedBankCard","");
	}
	
	//保存常用的银行卡
	public void saveCommonlyUsedBankCard(String usedbanklist){
		 SharedPreferences.Editor editor = preferences.edit();
		 editor.putString("UsedBankCard", usedbanklist);
		 editor.commit();
	}
	
}
