package com.selsaro.lingdownload.action;

import java.util.List;

public class BaseAction {

	/**
	 * Answer of a request for a list: called on the main thread.
	 */
	public interface IAnsyCallBackListData<T> {
		void ansyCallBackListDataSuccess(List<T> listData);

		void ansyCallBackListDataError();
	}
}
