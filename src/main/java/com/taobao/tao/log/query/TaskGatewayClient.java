/*
 * Talks to the task gateway through mtop. getTaskData sends a GET for the next task and waits for
 * the reply, while postTaskResult sends a command result by POST and returns at once. Both code
 * their data with TaskDataCodec. Both also pick their Mtop instance the same way, from the
 * instance id kept in the one shared client.
 */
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

public class TaskGatewayClient {
	private static TaskGatewayClient instance;
	private String instanceId;
	private static final String TAG=TaskGatewayClient.class.getSimpleName();
	private Context context;
	
	private TaskGatewayClient(Context context,String instanceId){
		this.context=context;
		this.instanceId=instanceId;
	}
	
	/**
	 * Only the first call's context and instance id are kept; later calls return that same client,
	 * whatever they pass.
	 */
	public static TaskGatewayClient getInstance(Context context,String instanceId){
		if(instance==null)
			instance=new TaskGatewayClient(context,instanceId);
		return instance;
	}
	
	public String getTaskData(final String appVersion,final String appKey,final String data){
		String dataResult=null;
		try{
			GetTaskRequest gTaskRequest=new GetTaskRequest();
			gTaskRequest.setAppVersion(appVersion);
			gTaskRequest.setAppKey(appKey);
			gTaskRequest.setData(TaskDataCodec.encode(data));
			MtopBuilder builder=null;
			// An empty instance id uses the default Mtop instance with "600000" as build's second
			// argument; any other id names both the Mtop instance and that argument.
			if(TextUtils.isEmpty(instanceId)){
				builder=Mtop.instance(this.context).build(gTaskRequest, "600000");
			}else{
				builder=Mtop.instance(this.context,instanceId).build(gTaskRequest,instanceId );
			}
			builder.reqMethod(MethodEnum.GET);
			MtopResponse mResponse=builder.syncRequest();
			if(mResponse.isApiSuccess()){
				// The reply body is read as JSON and its data.data string is Base64-decoded, e.g.
				// {"data":{"data":"..."}}; a missing level leaves the result null.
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
				Log.d(TAG, "response result = wrong known");
			}else{
				Log.d(TAG, "response unexpect wrong");
			}
		}catch(Exception e){
		}
		// Every failed reply or thrown exception ends here with null.
		return dataResult;
	}
	
	public void postTaskResult(final String appVersion,final String appKey,final String data,MtopCallback.MtopFinishListener listener){
		PutTaskResRequest tPutTaskResRequest=new PutTaskResRequest();
		tPutTaskResRequest.setAppVersion(appVersion);
		tPutTaskResRequest.setAppKey(appKey);
		tPutTaskResRequest.setData(TaskDataCodec.encode(data));
		MtopBuilder builder=null;
		if(TextUtils.isEmpty(instanceId)){
			builder=Mtop.instance(context).build(tPutTaskResRequest, "600000");
		}else{
			builder=Mtop.instance(context, instanceId).build(tPutTaskResRequest, instanceId);
		}
		builder.reqMethod(MethodEnum.POST);
		// The listener is attached before the asynchronous send, so it hears the outcome.
		builder.addListener(listener).asyncRequest();
	}
}
