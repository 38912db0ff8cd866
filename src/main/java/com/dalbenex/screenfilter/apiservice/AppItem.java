package com.dalbenex.screenfilter.apiservice;

/**
 * Each constant's Type is fixed in its constructor; the id and path fields are never assigned
 * anywhere in this enum.
 */
public enum AppItem{

	SCIENCE(Type.GUIDE),
	MAIN_PAGE(Type.HOME),
	MENU(Type.LEFT_MENU);

	public enum Type{
		HOME,
		LEFT_MENU,
		GUIDE
	}

	/**
	 * Only type is set by the constructor; id and path keep these initial values.
	 */
	private Type type = null;
	private String id = null;
	private String path = null;

	AppItem(Type type){
		this.type = type;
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
