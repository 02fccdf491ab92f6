/*
 * Holds a location attachment: name, address, city and country, plus longitude and latitude, with
 * id and serialization inherited from WallBase.
 */
package core.schoox.wall;

public class WallLocation extends WallBase {

	private String address,country;
	/**
	 * Both coordinates are longs, so callers must pass whole numbers; casting 37.98 to long gives
	 * 37.
	 */
	private long longitude, latitude;
	private String name, city;

	public WallLocation() {

	}
	public String getCountry(){
		return country;
	}
	public String getAddress(){
		return address;
	}
	public long getLongitude(){
		return longitude;
	}
	public String getName(){
		return name;
	}
	public String getCity(){
		return city;
	}
	public long getLatitude(){
		return latitude;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setLongitude(long longitude) {
		this.longitude = longitude;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public void setLatitude(long latitude) {
		this.latitude = latitude;
	}



}
