package com.calvenia.datacenter.repository.beans;

import java.util.LinkedList;

/**
 * Response model holding a success flag and an ordered list of title and description entries.
 */
public class BuyVipActivityBean {
	public LinkedList<ContentBean> items;
	public boolean success;

	public static class ContentBean {
		public String title;
		public String description;
	}
}
