/*
 * Shows the user's saved addresses for ManagerAddressActivity and lets each row be made the
 * default, deleted or edited. getView binds the receiver name, phone and full address, and wires
 * three controls: a radio button, a delete button and an edit button. Checking a radio button
 * posts a "setdefault" request and unchecks the previously checked button. Delete posts
 * "deladdress"; on success it empties the shared list and asks the activity to reload it. Edit
 * opens EditPersonAddressActivity with the row's entity. All rows share the field temp, which
 * records the checked button.
 */
package com.example.jingying02.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jingying02.MyApplication;
import com.example.jingying02.R;
import com.example.jingying02.entity.AddressEntity;
import com.example.jingying02.util.GlobalConsts;
import com.example.jingying02.view.EditPersonAddressActivity;
import com.example.jingying02.view.ManagerAddressActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<AddressEntity> addressEntities;
	private Context context;
	private ListView listView;
	ManagerAddressActivity activity;
	/**
	 * Id of the radio button that was checked last. Because ids are set to row positions, this is
	 * also a row index. -1 means no row has been checked yet, and getView then pre-checks row 0.
	 */
	private int temp = -1;

	/**
	 * The activity is used for inflating rows, for finding the previous radio button, for toasts,
	 * for reading the application object and for starting the edit screen.
	 */
	public AddressAdapter(ListView listView,
			List<AddressEntity> addressEntities, ManagerAddressActivity context) {
		inflater = LayoutInflater.from(context);// 灌输器、填充器
		this.listView = listView;
		this.addressEntities = addressEntities;
		this.activity = context;
	}

	@Override
	public int getCount() {
		return addressEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return addressEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View contentView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when no recycled view is offered. Child views are cached in a
		// ViewHolder stored as the tag, so rebinding skips findViewById.
		if (contentView == null) {
			holder = new ViewHolder();
			// 根据布局文件获得View
			contentView = inflater.inflate(R.layout.address_item, null);

			holder.nameTv = (TextView) contentView.findViewById(R.id.textView2);
			holder.phoneTv = (TextView) contentView
					.findViewById(R.id.textView3);
			holder.addreTv = (TextView) contentView
					.findViewById(R.id.textView4);
			holder.checkBox = (RadioButton) contentView
					.findViewById(R.id.checkBox1);
			holder.editBtn = (Button) contentView.findViewById(R.id.button1);
			holder.deleteBtn = (Button) contentView.findViewById(R.id.button2);
			holder.setTv = (TextView) contentView.findViewById(R.id.textView5);

			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}

		final AddressEntity addressEntity = addressEntities.get(position);

		String name = addressEntity.getReceiver();
		String phone = addressEntity.getReceiver_phone();
		String address = addressEntity.getFull_address();
		String id = addressEntity.getId();
		String province = addressEntity.getProvince();
		String district = addressEntity.getDistrict();
		String city = addressEntity.getCity();

		holder.nameTv.setText(name);
		holder.addreTv.setText(address);
		holder.phoneTv.setText(phone);

		// The button's id becomes the row position, so activity.findViewById(temp) can reach the
		// previously checked button. For example, checking row 2 sets temp to 2.
		holder.checkBox.setId(position);// 设置RadioButton的Id

		// The listener is replaced on every bind, so it always captures the row's current
		// position.
		holder.checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Only a change to checked acts. The server request and the unchecking of
						// the old button run only when some button was checked before; the first
						// check just records temp.
						if (isChecked) {
							if (temp != -1) {
								// This lookup returns null when the previous row is off screen or
								// recycled, and then nothing is unchecked.
								RadioButton tempButton = (RadioButton) activity
										.findViewById(temp);// 使用findViewById()通过id取得RadioButton对象

								AddressEntity addressEntity = addressEntities
										.get(position);
								String id = addressEntity.getId();

								MyApplication app = (MyApplication) activity
										.getApplicationContext();
								String sign = app.getAppSecret();
								String url = "https://fs.mall.example/index.php?p=api";
								// The 2000 passed here is the connection timeout in milliseconds.
								HttpUtils httpUtils = new HttpUtils(2000);
								RequestParams params = new RequestParams();
								params.addBodyParameter("name", "address");
								params.addBodyParameter("sign", sign);
								params.addBodyParameter("token", "123");
								params.addBodyParameter("action", "setdefault");
								params.addBodyParameter("id", id);

								httpUtils
										.send(HttpRequest.HttpMethod.POST,
												url,
												params,
												new RequestCallBack<String>() {

													@Override
													public void onSuccess(
															ResponseInfo<String> responseInfo) {
														String info = responseInfo.result;
														try {
															JSONObject jo = new JSONObject(
																	info);
															// The reply is JSON whose "error" field holds a
															// numeric string. Only a value equal to
															// GlobalConsts.STATUS_SUCCESS shows the
															// confirmation; malformed JSON is caught and
															// printed.
															String error = jo
																	.getString("error");
															int errorID = Integer
																	.parseInt(error);

															if (errorID == GlobalConsts.STATUS_SUCCESS) {
																Toast.makeText(
																		activity,
																		"设置成功",
																		Toast.LENGTH_SHORT)
																		.show();
															}
														} catch (JSONException e) {
															e.printStackTrace();
														}
													}

													@Override
													public void onFailure(
															HttpException error,
															String msg) {

													}
												});

								if (tempButton != null) {
									tempButton.setChecked(false);// 将之前被选中的项设为未选中
								}
							}
							// Runs after the old button has been unchecked, so temp always names
							// the newest choice.
							temp = buttonView.getId();
						}
					}
				});

		// On the first bind of row 0, setChecked(true) fires the listener attached above. With
		// temp at -1, the listener sends nothing and sets temp to 0, so the check below also shows
		// row 0 as the default.
		if (position == 0 && temp == -1) {
			holder.checkBox.setChecked(true);
			holder.setTv.setText("默认地址");
		}

		// Every other row is unchecked and labelled "设为默认". Unchecking sends nothing, because the
		// listener ignores false.
		if (position == temp) {
			holder.checkBox.setChecked(true);
			holder.setTv.setText("默认地址");
		} else {
			holder.checkBox.setChecked(false);
			holder.setTv.setText("设为默认");
		}

		holder.deleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The entity is read at click time through the captured position.
				AddressEntity addressEntity = addressEntities.get(position);
				String id = addressEntity.getId();

				MyApplication app = (MyApplication) activity
						.getApplicationContext();
				String sign = app.getAppSecret();
				String url = "https://fs.mall.example/index.php?p=api";
				HttpUtils httpUtils = new HttpUtils(2000);
				RequestParams params = new RequestParams();
				params.addBodyParameter("name", "address");
				params.addBodyParameter("sign", sign);
				params.addBodyParameter("token", "123");
				params.addBodyParameter("action", "deladdress");
				params.addBodyParameter("id", id);

				httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								String info = responseInfo.result;
								try {
									JSONObject jo = new JSONObject(info);
									String error = jo.getString("error");
									int errorID = Integer.parseInt(error);
									if (errorID == GlobalConsts.STATUS_SUCCESS) {
										Toast.makeText(activity, "删除成功",
												Toast.LENGTH_SHORT).show();
										// The list object is shared with the activity. Clearing it
										// before updateAddressList() lets the activity refill it
										// instead of appending duplicates.
										addressEntities.clear();
										activity.updateAddressList();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								Toast.makeText(activity, "删除失败", Toast.LENGTH_SHORT).show();
							}
						});
			}
		});

		holder.editBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,
						EditPersonAddressActivity.class);
				// The whole entity is passed under the key "data". putExtra accepts it only if it
				// is Serializable or Parcelable.
				intent.putExtra("data", addressEntity);
				activity.startActivity(intent);
			}
		});
		return contentView;
	}

	/**
	 * Holds a row's child views so that recycled rows can be rebound without lookups.
	 */
	public class ViewHolder {
		public TextView nameTv;
		public TextView phoneTv;
		public TextView addreTv;
		public TextView setTv;
		public RadioButton checkBox;
		public Button editBtn;
		public Button deleteBtn;
	}
}
