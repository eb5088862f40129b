/*
 * Shows a special-topic page. onCreate sets up a grid of categories and a news list, then refresh
 * asks NetRequest for the subject whose id comes from the "news" extra. The reply reaches
 * callbackSpecialSubject, which fills the header and shows the first category's news. Later
 * category picks come back from SubjectGridAdapter through mHandler: what 0 carries a news list
 * for the list adapter and what 1 a title for the content heading.
 */
package com.zalriro.bdtv.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalriro.bdtv.R;
import com.zalriro.bdtv.adapter.NewsListAdapter;
import com.zalriro.bdtv.adapter.SubjectGridAdapter;
import com.zalriro.bdtv.bean.News;
import com.zalriro.bdtv.bean.SpecialInfo;
import com.zalriro.bdtv.bean.SpecialSubject;
import com.zalriro.bdtv.bean.SpecialSubjectEntity;
import com.zalriro.bdtv.client.net.NetRequest;
import com.zalriro.bdtv.common.Constants;
import com.zalriro.bdtv.util.MImageLoader;
import com.zalriro.bdtv.util.ToastUtil;

import java.util.List;

public class SubjectActivity extends Activity {

	private ImageView returnImage;
	private TextView specialtitle;
	private ImageView topimage;
	private GridView gridSubList;
	private ListView subjectList;
	private SubjectGridAdapter subjectGridAdapter;
	private NewsListAdapter subjectAdapter;
	private SpecialSubject specialsubject;
	private List<SpecialInfo> infoTitle;
	private TextView titleText;
	private SpecialSubjectEntity specialSubjectEntity;
	private MImageLoader imageLoader;

	/**
	 * Created on the main thread, so messages from the grid adapter update the adapter and title
	 * on the UI thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				List<News> newsList = (List<News>) msg.obj;
				subjectAdapter.setData(newsList);
				break;
			case 1:
				String title = (String) msg.obj;
				titleText.setText(title);
				break;
			default:
				break;
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_subject);
		imageLoader = new MImageLoader(this, true);
		initView();
		initEvent();
		refresh();
	}

	private void initView() {
		returnImage = (ImageView) findViewById(R.id.return_icon);
		specialtitle = (TextView) findViewById(R.id.title_txt);
		topimage = (ImageView) findViewById(R.id.top_image);
		gridSubList = (GridView) findViewById(R.id.subject_grid);
		// The grid adapter gets mHandler so it can send category selections back to this screen.
		subjectGridAdapter = new SubjectGridAdapter(this, mHandler);
		gridSubList.setAdapter(subjectGridAdapter);
		subjectList = (ListView) findViewById(R.id.subject_list);
		subjectAdapter = new NewsListAdapter(this);
		subjectList.setAdapter(subjectAdapter);
		titleText = (TextView) findViewById(R.id.content_title_txt);

	}

	private void refresh() {
		// Without the extra, no request is made and the page stays empty.
		String listId = getIntent().getStringExtra("news");
		if (listId != null) {
			NetRequest.getInstance().requestSpecialSubjectList(
					this, listId);
		}

	}

	private void initEvent() {
		returnImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * Dispatches on the reply's status code; only STATUS_SUCCESS fills the page, and the other
	 * codes show a toast or log a message.
	 */
	public void callbackSpecialSubject(SpecialSubjectEntity specialsubjectentity) {
		int statusCode = specialsubjectentity.getStatusCode();
		String msg =  specialsubjectentity.getMessage();
		switch (statusCode) {
		case Constants.STATUS_SUCCESS:
			String firstKey = "";
			String firstName = "";
			if (specialsubjectentity !=null&&specialsubjectentity.getData()!=null) {
				if (specialsubjectentity.getData().getType()!=null && specialsubjectentity.getData().getType().size() > 0) {
					// The first category is selected by default; an empty type list is treated as none.
					firstKey = specialsubjectentity.getData().getType()
							.get(0).getCid();
					firstName = specialsubjectentity.getData().getType().get(0).getCname();
					subjectGridAdapter.setSpecialsortData(specialsubjectentity);
				}
				
				if (specialsubjectentity.getData().getInfo() != null) {
					specialtitle.setText(specialsubjectentity.getData().getInfo()
							.getTitle());
					imageLoader.displayImage(specialsubjectentity.getData()
							.getInfo().getImg(), topimage);
					
				}
				// The news lists are keyed by category id, so the first category's cid, say "7",
				// selects getList().get("7"); with no categories the key stays "".
				subjectAdapter.setData(specialsubjectentity.getData()
						.getList().get(firstKey));
				titleText.setText(firstName);
			} else {
				ToastUtil.showToast(this,"数据错误");
			}
			break;
		case Constants.STATUS_DATA_SIZE_IS_0:
			ToastUtil.showToast(getApplicationContext(), "没有更多内容了哦~");
			break;
		case Constants.STATUS_USER_SERVER_INNER_ERROR:
			ToastUtil.showToast(getApplicationContext(), "服务器内部错误");
			break;
		case Constants.STATUS_SESSION_TOKEN_ERROR:
			// An expired session token is only logged, with no message to the user.
			Log.v("chuxl", "会话token已过期");
			break;
		default:
			// Shows the raw status code and server message for any unlisted status.
			ToastUtil.showToast(this, "未知错误:"+statusCode+"/msg:"+msg);
			break;
		}

	}

}
