/*
 * Gson target for one page of the message list. page_info gives the current page and the page
 * count, and datas gives the messages; both are read by field name from the JSON.
 */
package com.calbedor.tibetqs.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 消息中心列表（xzksMynotice）的返回值：page_info、datas（code 和 message 由 MessageCenterFragment 先行检查）
 */
public class MessageListEntity implements Serializable {
	private PageInfo page_info;
	/**
	 * Starts as an empty list, so a reply without datas still gives getDatas() a list to add.
	 */
	private ArrayList<MessageListItem> datas = new ArrayList<MessageListEntity.MessageListItem>();

	public int getPageCount() {
		// Without page_info, both count and index read as 0.
		return page_info == null ? 0 : page_info.page_count;
	}

	public int getPageIndex() {
		return page_info == null ? 0 : page_info.page_index;
	}

	public ArrayList<MessageListItem> getDatas() {
		return datas;
	}

	/**
	 * 一条消息；status 为 "1" 表示已读
	 */
	public class MessageListItem implements Serializable {
		private String id;
		private String title;
		private String message;
		private String dateline;
		private String status;

		public String getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getMessage() {
			return message;
		}

		public String getDate() {
			return dateline;
		}

		public String getStatus() {
			return status;
		}

		/**
		 * Changes only this in-memory item.
		 */
		public void setStatus(String status) {
			this.status = status;
		}
	}

	public class PageInfo implements Serializable {
		public int page_index;
		public int page_count;
	}
}
