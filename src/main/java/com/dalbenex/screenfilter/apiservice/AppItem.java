package com.dalbenex.screenfilter.apiservice;

/**
 * Each constant's Type is fixed in its constructor; SCIENCE also gets the path its screens are
 * tracked and indexed under.
 */
public enum AppItem{

	SCIENCE(Type.GUIDE, "/science"),
	MAIN_PAGE(Type.HOME),
	MENU(Type.LEFT_MENU);

	public enum Type{
		HOME,
		LEFT_MENU,
		GUIDE
	}

	/**
	 * Type is set by the constructor; id and, unless given, path keep these initial values.
	 */
	private Type type = null;
	private String id = null;
	private String path = null;

	AppItem(Type type){
		this.type = type;
	}

	AppItem(Type type, String path){
		this(type);
		this.path = path;
	}
	
	public Type getType() {
		return type;
	}

	public String getId() {
		return id;
	}

	public String getPath() {
		return path;
	}
	
}
