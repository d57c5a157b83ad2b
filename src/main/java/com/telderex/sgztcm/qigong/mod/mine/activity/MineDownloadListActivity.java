/*
 * Lists the download manager's entries with their name and state, redraws them on every resume,
 * and opens the video player for finished downloads. The adapter reads straight from the manager
 * on each call, so counts, states and progress always reflect the manager's current data rather
 * than a copied list.
 */
package com.telderex.sgztcm.qigong.mod.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.base.BaseActivity;
import com.telderex.sgztcm.qigong.common.download.DownloadManager;
import com.telderex.sgztcm.qigong.common.download.DownloadService;
import com.telderex.sgztcm.qigong.mod.video.activity.VideoPlayerActivity;

/**
 * 下载缓存：下载管理中的视频，下载完成的点击播放
 */
public class MineDownloadListActivity extends BaseActivity {

	private DownloadManager downloadManager;
	private BaseAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_download_list);
		setHeaderTitle("下载缓存");
		setHeaderBack();
		downloadManager = DownloadService.getDownloadManager(getApplicationContext());
		ListView lv_list = (ListView) findViewById(R.id.lv_list);
		mAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return downloadManager.getDownloadInfoListCount();
			}

			@Override
			public Object getItem(int position) {
				return downloadManager.getDownloadInfo(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
				}
				// The title is the middle part of the label; a label with no separator is shown
				// whole.
				DownloadManager.DownloadInfo info = downloadManager.getDownloadInfo(position);
				// label 为 "图片--名称--视频地址"
				String[] label = info.label.split("--");
				((TextView) convertView.findViewById(android.R.id.text1)).setText(label.length > 1 ? label[1] : info.label);
				// Percent is progress times 100 over file length in integer math, so 512 of 2048
				// shows 25%. A file length of 0 shows 0% rather than dividing by zero.
				String state = info.state == DownloadManager.DownloadInfo.SUCCESS ? "下载完成"
						: info.state == DownloadManager.DownloadInfo.FAILURE ? "下载失败"
						: "正在下载 " + (info.fileLength > 0 ? info.progress * 100 / info.fileLength : 0) + "%";
				((TextView) convertView.findViewById(android.R.id.text2)).setText(state);
				return convertView;
			}
		};
		lv_list.setAdapter(mAdapter);
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DownloadManager.DownloadInfo info = downloadManager.getDownloadInfo(position);
				// Taps on failed or running downloads do nothing; only finished ones pass their
				// saved file path to the player as video_path.
				if (info.state == DownloadManager.DownloadInfo.SUCCESS) {
					Intent intent = new Intent(mContext, VideoPlayerActivity.class);
					intent.putExtra("video_path", info.fileSavePath);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Download state can change while another screen is in front, so the list is redrawn on
		// return.
		mAdapter.notifyDataSetChanged();
	}
}
