/*
 * Holds praise and step states for each picture. datas is indexed by position, and the two getters
 * turn each item's fstatus and tstatus into booleans.
 */
package com.calbedor.tibetqs.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 获取图片的赞/踩状态返回值范例
 *
 */
public class PraiseOrStepStateEntity implements Serializable {
	public String message;
	public String code;
	public ArrayList<PraiseOrStepStateItem> datas = new ArrayList<PraiseOrStepStateEntity.PraiseOrStepStateItem>();
	
	public static class PraiseOrStepStateItem implements Serializable {
		public String topicid;
		public String picid;
		public int fstatus;
		public int tstatus;
	}
	
	public boolean getIsPraised(int position){
		// A position at or past the end returns false, and only a positive fstatus counts as
		// praised. The position must be non-negative, because a negative one passes the size check
		// and makes get throw.
		if(datas.size() > position){
			if(datas.get(position).fstatus > 0){
				return true;
			}else if(datas.get(position).fstatus == 0){
				return false;
			}
		}
		return false;
	}
	
	public boolean getIsSteped(int position){
		// Applies the same rule as getIsPraised to tstatus.
		if(datas.size() > position){
			if(datas.get(position).tstatus > 0){
				return true;
			}else if(datas.get(position).tstatus == 0){
				return false;
			}
		}
		return false;
	}

	
}
