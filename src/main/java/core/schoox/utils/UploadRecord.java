/*
 * Holds the fields of one upload; the constructor takes the two ids as strings and stores them as
 * ints.
 */
package core.schoox.utils;

public class UploadRecord {

	private int id;
	private String mimeType;
	private String path;
	private int acadId;
	private final String filename;
	private String label;

	/**
	 * Integer.parseInt throws NumberFormatException when id or acad_id is null or not a decimal
	 * integer, so no record is built from such input.
	 */
	UploadRecord(String id, String mime_type, String path, String acad_id, String filename, String label){
		this.id = Integer.parseInt(id);
		this.mimeType = mime_type;
		this.path = path;
		this.acadId = Integer.parseInt(acad_id);
		this.filename = filename;
		this.label = label;
	}

	public int getAcadId() {
		return acadId;
	}

	public String getFilename() {
		return filename;
	}

	public String getLabel() {
		return label;
	}

	public String getMimeType() {
		return mimeType;
	}

	public String getPath() {
		return path;
	}

	public int getId() {
		return id;
	}

	@Override
	public String toString() {
		return "id:"+id+
				",mimeType:"+ mimeType+
				",acadId:"+ acadId +
				",path:"+ path +
				",filename:"+ filename+
				",label:"+ label;
	}
}
