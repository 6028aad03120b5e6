/*
 * Holds pending analytics events in memory, mirrored in an EventDAO store. init must run first: it
 * creates the DAO and loads every stored event into mEvents, which add, delete and the getters use
 * without a null check. add and delete write to the DAO and then update the list even if the DAO
 * call failed. getEvents picks events due for a retry, while getEventsWithNew drains the whole
 * list. Every method except init is synchronized on the instance.
 */
package com.valderia.core.func.analysis.db;

import android.content.Context;

import com.valderia.core.func.analysis.JMData;
import com.valderia.core.func.analysis.comman.Event;
import com.valderia.core.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class StorageManager {
	
	public static final int LIMIT_NUMBER = 20;

	static class Instance {
		static StorageManager instance = new StorageManager();
	}

	public static StorageManager getInstance() {
		return Instance.instance;
	}
	
	private EventDAO Dao;

	private List<Event> mEvents;

	public void init(Context context) {
		Dao = new EventDAO(context);
		mEvents = Dao.getAllEvent();

		LogUtil.d(JMData.TAG, "All Event：" + mEvents.size() + ":");

		for (Event event : mEvents) {
			LogUtil.d(
					JMData.TAG,
					"times:" + event.getTryTimes() + " content:"
							+ event.getData().toString());
		}
	}

	public synchronized void add(Event event) {
		boolean isSuccess = false;
		if (Dao != null) {
			try {
				isSuccess = Dao.add(event);
			} catch (Exception e) {
				LogUtil.e(JMData.TAG, "add event error:" + e);
			}
		}
		// The event is kept in memory even when the database write failed or the DAO is missing.
		mEvents.add(event);
		LogUtil.d(JMData.TAG, "add event success:" + isSuccess +"---event size:" + mEvents.size());
	}
	
	public synchronized void add(List<Event> events) {
		boolean isSuccess = false;
		if (Dao != null) {
			try {
				isSuccess = Dao.add(events);
			} catch (Exception e) {
				LogUtil.e(JMData.TAG, "add events error:" + e);
			}
		}
		mEvents.addAll(events);
		
		LogUtil.d(JMData.TAG, "add events success:" + isSuccess +"---event size:" + mEvents.size());
	}
	
	/**
	 * Puts events back in memory only, without writing to the DAO.
	 */
	public synchronized void addFailedEvents(List<Event> events) {
		if (mEvents != null) {
			mEvents.addAll(events);
		}
	}

	public synchronized void delete(Event event) {
		boolean isSuccess = false;
		if (Dao != null) {
			try {
				isSuccess = Dao.delete(event);
			} catch (Exception e) {
				LogUtil.e(JMData.TAG, "delete event error:" + e);
			}
		}
		
		// Removes the first element equal to the event.
		mEvents.remove(event);
		
		LogUtil.d(JMData.TAG, "delete event success:" + isSuccess +"---event size:" + mEvents.size());
	}
	
	public synchronized void delete(List<Event> events) {
		boolean isSuccess = false;
		if (Dao != null) {
			try {
				isSuccess = Dao.delete(events);
			} catch (Exception e) {
				LogUtil.e(JMData.TAG, "delete events error:" + e);
			}
		}
		// Removes every element equal to any of the given events.
		mEvents.removeAll(events);
		
		LogUtil.d(JMData.TAG, "delete some events success:" + isSuccess +"---event size:" + mEvents.size());
	}

	public synchronized List<Event> getEvents(){
		// Batch size 20 and a 20-second retry interval.
		return getEvents(LIMIT_NUMBER, 20 * 1000);
	}

	public synchronized int getEventNumber(){
		return mEvents.size();
	}
	
	/**
	 * 取出距上次尝试已超过 interval 毫秒的事件
	 */
	public synchronized List<Event> getEvents(int limit, long interval) {
		List<Event> events = new ArrayList<Event>();
		long now = System.currentTimeMillis();
		
		int size = mEvents.size();
		
		for (int i = 0 ; i < size && events.size() < limit; ++i) {
			if (mEvents.get(i) != null){
				if (mEvents.get(i).getLastTryTime() + interval < now){
					events.add(mEvents.get(i));
				}
			}
		}
		
		return events;
	}
	
	/**
	 * Returns every event and empties the in-memory list, leaving the DAO unchanged; returns an
	 * empty list when nothing is pending.
	 */
	public synchronized List<Event> getEventsWithNew() {
		List<Event> events = new ArrayList<Event>();
		if (mEvents != null && mEvents.size() > 0) {
			events.addAll(mEvents);
			mEvents.clear();
		}
		return events;
	}
	
}
