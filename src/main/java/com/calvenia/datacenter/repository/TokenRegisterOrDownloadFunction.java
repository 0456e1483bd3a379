/*
 * Does one of two jobs for a reactive chain, picked by mode. Modes 0, 1 and 2 take a Boolean
 * readiness signal and post a token, plus an invite code when one is given, to the Google,
 * phone-code or dypns register endpoint, returning that request's Single. Any other mode takes a
 * ResponseBody, streams it to a uniquely named temp file in the app cache, hashes it with SHA-256,
 * compares the hash against an expected checksum when one is given, and renames the file to the
 * target path, returning the hex hash. Each failure after the temp file is opened deletes it
 * before the error is thrown.
 */
package com.calvenia.datacenter.repository;

import android.text.TextUtils;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.core.utils.CryptoUtil;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.http.modules.Api;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.RegisterByDypnsBean;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.RegisterByGoogleBean;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.RegisterByPhoneCodeBean;

import io.reactivex.functions.Function;

import java.io.File;
import java.util.HashMap;

import okhttp3.ResponseBody;

public final class TokenRegisterOrDownloadFunction
	implements Function
{
	public final int mode;
	public final String tokenOrFilePath;
	/**
	 * In the register modes this is the optional invite code; in download mode it is the expected
	 * hex SHA-256, and the check is skipped when it is null or empty.
	 */
	public final String inviteCodeOrChecksum;
	
	public TokenRegisterOrDownloadFunction(
		int mode, String tokenOrFilePath, String inviteCodeOrChecksum)
	{
		this.mode = mode;
		this.tokenOrFilePath = tokenOrFilePath;
		this.inviteCodeOrChecksum = inviteCodeOrChecksum;
	}

	@Override
	public final Object apply(Object t) throws CryptoUtil.CryptoException, ApiException {
		switch (this.mode) {
		case 0:
			var googleReady = (Boolean) t;
			var googleInfo = new HashMap();
			
			googleInfo.put("token", this.tokenOrFilePath);
			
			// Only null is filtered out, so an empty invite code is still sent as an empty field.
			if (this.inviteCodeOrChecksum != null) {
				googleInfo.put("invite_code", this.inviteCodeOrChecksum);
			}
			
			var googleBuilder = new HttpBuilder("/api/user/passport/registerByGoogle");
			googleBuilder.params = googleInfo;
			
			return googleBuilder.executeAs(RegisterByGoogleBean.class);
				
		case 1:
			var phoneCodeReady = (Boolean) t;
			var phoneCodeInfo = new HashMap();
			
			phoneCodeInfo.put("token", this.tokenOrFilePath);
			
			if (this.inviteCodeOrChecksum != null) {
				phoneCodeInfo.put("invite_code", this.inviteCodeOrChecksum);
			}
			
			var phoneCodeBuilder = new HttpBuilder("/api/user/passport/registerByPhoneCode");
			phoneCodeBuilder.params = phoneCodeInfo;
			
			return phoneCodeBuilder.executeAs(RegisterByPhoneCodeBean.class);
			
		case 2:
			var dypnsReady = (Boolean) t;
			var dypnsInfo = new HashMap();
			
			dypnsInfo.put("token", this.tokenOrFilePath);
			
			if (this.inviteCodeOrChecksum != null) {
				dypnsInfo.put("invite_code", this.inviteCodeOrChecksum);
			}
			
			var dypnsBuilder = new HttpBuilder("/api/user/passport/registerByDypns");
			dypnsBuilder.params = dypnsInfo;
			
			return dypnsBuilder.executeAs(RegisterByDypnsBean.class);
				
		default:
			var operation = (ResponseBody) t;
			
			// The name joins the target's file name, current millis, a zero-padded random number
			// from 0000 to 9999 and a shared sequence counter, for example
			// "a.zip-<millis>-0042-7.tmp", so concurrent downloads of the same target get distinct
			// temp files.
			var tmpFileName = FileUtils.getFileName(this.tokenOrFilePath)
				+ "-" + System.currentTimeMillis()
				+ "-" + I18nUtil.format("%04d", (int) (Math.random() * 1E4D))
				+ "-" + Api.sequence.getAndIncrement()
				+ ".tmp";
			
			var cacheDir = Utils.getApp().getCacheDir();
			var filePath = PathUtils.join(
				cacheDir == null ? "" : cacheDir.getAbsolutePath(),
				tmpFileName);
			
			var file = new File(filePath);
			
			// An existing file at the temp path is never overwritten; the call fails instead.
			if (file.exists()) {
				throw new ApiException(
					Utils.getApp().getString(
						com.aerofleck.odyssey.R.string.datacenter_tmp_file_exist),
					0,
					null);
			}
			
			var saveRaw = false;
			
			try {
				// Exceptions from reading the body or writing the file are swallowed here and
				// leave saveRaw false, so every write failure goes through the single
				// delete-and-throw path below.
				saveRaw = FileIOUtils.writeFileFromIS(
					file,
					operation.source().inputStream());
			}
			catch (Exception exception) {
				// A failed write is reported below
			}
			
			if (saveRaw == false) {
				FileUtils.delete(file);
				
				throw new ApiException(
					Utils.getApp().getString(
						com.aerofleck.odyssey.R.string.datacenter_save_file_failed),
					0,
					null);
			}
			
			final String hashValue;
			
			try {
				hashValue = ConvertUtils.bytes2HexString(
					CryptoUtil.computeSha256(file),
					false);
			}
			catch (Throwable throwable) {
				// The partial temp file is deleted and the original hashing error is rethrown
				// unchanged, not wrapped in an ApiException.
				FileUtils.delete(file);
				
				throw throwable;
			}
			
			// The comparison ignores case, so an upper-case expected checksum still matches the
			// lower-case hex produced above.
			if (!TextUtils.isEmpty(this.inviteCodeOrChecksum)
				&& (this.inviteCodeOrChecksum.compareToIgnoreCase(hashValue) != 0)) {
				FileUtils.delete(file);
				
				throw new ApiException(
					Utils.getApp().getString(
						com.aerofleck.odyssey.R.string.datacenter_verify_file_failed),
					0,
					null);
			}
			
			var targetFile = new File(this.tokenOrFilePath);
			
			// Create the target folder
			FileUtils.createOrExistsDir(targetFile.getParentFile());
			
			// If renameTo fails, for example because the cache and the target lie on different
			// file systems, the temp copy is deleted so no orphan is left.
			if (!file.renameTo(targetFile)) {
				FileUtils.delete(file);
				
				throw new ApiException(
					Utils.getApp().getString(
						com.aerofleck.odyssey.R.string.datacenter_rename_tmp_file_failed),
					0,
					null);
			}
			
			// The computed hash is returned even when no expected checksum was given.
			return hashValue;
		}
	}
}
