package com.taobao.tao.log.query;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.tao.log.TaskDataCodec;

import mtopsdk.mtop.common.MtopCallback;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;
import mtopsdk.mtop.intf.MtopBuilder;

public class if_ {
	private static if_ if__3;
	private String do__3;
	private static final String if__4=if_.class.getSimpleName();
	private Context if__5;
	
	private if_(Context context,String tag){
		this.if__5=context;
		this.do__3=tag;
	}
	
	public static if_ if__3(Context context,String tag){
		if(if__3==null)
			if__3=new if_(context,tag);
		return if__3;
	}
	
	public String if__4(final String appVersion,final String appKey,final String data){
		String dataResult=null;
		try{
			GetTaskRequest gTaskRequest=new GetTaskRequest();
			gTaskRequest.setAppVersion(appVersion);
			gTaskRequest.setAppKey(appKey);
			gTaskRequest.setData(TaskDataCodec.encode(data));
			MtopBuilder builder=null;
			if(TextUtils.isEmpty(do__3)){
				builder=Mtop.instance(this.if__5).build(gTaskRequest, "600000");
			}else{
				builder=Mtop.instance(this.if__5,do__3).build(gTaskRequest,do__3 );
			}
			builder.reqMethod(MethodEnum.GET);
			MtopResponse mResponse=builder.syncRequest();
			if(mResponse.isApiSuccess()){
				JSONObject object=JSON.parseObject(new String(mResponse.getBytedata()));
				if(object!=null){
					JSONObject data2=object.getJSONObject("data");
					if(data2!=null){
						dataResult=TaskDataCodec.decode(data2.getString("data"));
					}
				}
				return dataResult;
			}else if(mResponse.isSessionInvalid()){
				
			}else if(mResponse.isSystemError()||mResponse.isNetworkError()||mResponse.isExpiredRequest()||mResponse.is41XResult()||mResponse.isApiLockedResult()||mResponse.isMtopSdkError()){
				Log.d(if__4, "response result = wrong known");
			}else{
				Log.d(if__4, "response unexpect wrong");
			}
		}catch(Exception e){
		}
		return dataResult;
	}
	
	public void if__5(final String appVersion,final String appKey,final String data,MtopCallback.MtopFinishListener listener){
		PutTaskResRequest tPutTaskResRequest=new PutTaskResRequest();
		tPutTaskResRequest.setAppVersion(appVersion);
		tPutTaskResRequest.setAppKey(appKey);
		tPutTaskResRequest.setData(TaskDataCodec.encode(data));
		MtopBuilder builder=null;
		if(TextUtils.isEmpty(do__3)){
			builder=Mtop.instance(if__5).build(tPutTaskResRequest, "600000");
		}else{
			builder=Mtop.instance(if__5, do__3).build(tPutTaskResRequest, do__3);
		}
		builder.reqMethod(MethodEnum.POST);
		builder.addListener(listener).asyncRequest();
	}
}
