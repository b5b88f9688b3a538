/*
 * Keeps one process-wide store of pack data, reached through getInstance. It holds PackInfo
 * objects and display names keyed by pack name or id, a list of pack ids without repeats, a list
 * of downloaded pack names, a map of asset entries and a resource folder path. Callers fill it
 * with the set and put methods, and the getters return the live collections.
 */
package com.syvinor.nurseryrhymespro.coloringbook.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class PackRegistry {

	private static PackRegistry mInstance;
	private LinkedHashMap<String, PackInfo> mPackPropertyMap	=	new LinkedHashMap<String, PackInfo>();
	private ArrayList<String> mDownloadedPackList=new ArrayList<String>();
	
	private ArrayList<String> mPackIdList			=			new ArrayList<String>();
	private LinkedHashMap<String, String> mPackPropertyDisplayNameMap= 	new LinkedHashMap<String, String>();
	private LinkedHashMap<String, String> mAssetsPropertyMap	=	new LinkedHashMap<String, String>();
	
	public void addDownloadedPackList(String packName){
		mDownloadedPackList.add(packName);
	}
	
	/**
	 * Drops only the shared reference, so this object keeps its data; the next getInstance call
	 * builds an empty registry.
	 */
	public void clearInstance() {
		if (mInstance == null) {
			return;
		}
		mInstance = null;
	}
	public ArrayList<String> getDownloadedPackList() {
		return mDownloadedPackList;
	}
	public PackInfo getPackPropertyList(String packName) {
		return mPackPropertyMap.get(packName);
	}
	
	public String getResourceFolder(){
		return mResourceFolder;
	}
	
	public String getPackPropertyDisplayNameMap(String packId){
		return mPackPropertyDisplayNameMap.get(packId);
	}
	/**
	 * Synchronized so that two threads calling at the same time cannot both see null and create
	 * separate registries.
	 */
	public static synchronized PackRegistry getInstance() {
		if (mInstance == null) {
			mInstance = new PackRegistry();
		}
		return mInstance;
	}
	
	private String mResourceFolder;
	public void setDownloadedPackList(ArrayList<String> packList) {
		mDownloadedPackList = packList;
	}

	public void setPackPropertyList(String packName, PackInfo packInfo) {   
		mPackPropertyMap.put(packName, packInfo);
	}
	
	public void putPackPropertyDisplayNameMap(String packId, String packName){
		mPackPropertyDisplayNameMap.put(packId, packName);
	}
	
	public void setResourceFolder(String resourceFolder) {
		this.mResourceFolder = resourceFolder;
	}
	
	/**
	 * Replaces the shared instance with a new empty one at once, so a caller still holding the old
	 * reference keeps reading the old data.
	 */
	public static synchronized void setNull() {
		if (mInstance != null) {
			mInstance = null;
		}
		PackRegistry.mInstance = new PackRegistry();
	}

	/**
	 * A linear contains scan skips ids that are already present, so the list keeps first-seen
	 * order with no duplicates.
	 */
	public void setPackIdList(String packId){
		if(!mPackIdList.contains(packId))
			mPackIdList.add(packId);
	}
	public ArrayList<String> getmPackIdList() {
		return mPackIdList;
	}
	
	public void setmAssetsPropertyMap(LinkedHashMap<String, String> imagesMap) {
		mAssetsPropertyMap=imagesMap;
	}
	
	public LinkedHashMap<String, String> getmAssetsPropertyMap() {
		return mAssetsPropertyMap;
	}
}
