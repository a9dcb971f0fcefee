// Stand-in for xUtils 2's ResponseInfo: carries the answer's body to RequestCallBack.onSuccess.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	/**
	 * Only the body; xUtils' ResponseInfo also gives status code and headers.
	 */
	public T result;
}
