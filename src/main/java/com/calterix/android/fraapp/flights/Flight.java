/*
 * Holds one flight's schedule and display fields as strings and color ints. Fields are filled
 * either by deserialize, which reads them in a fixed order from a Deserializer with version-gated
 * tail blocks, or by copying from another instance via updateWith. hasChanged lets a caller tell
 * whether a fresh copy differs in its shown fields, and getKey joins st and fln into an identity.
 * Favorite records wrap the same field stream behind a header of format version, kind code and ts.
 * serialize and deserialize must keep the same field order, and after reading, autogenerateValues
 * derives fln_code and looks up the airline in the shared FRAData instance.
 */
package com.calterix.android.fraapp.flights;

import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.geoitems.GeoItem;

import java.io.IOException;
import java.io.Serializable;

public class Flight implements Serializable
{
  public boolean isFlightPlan = false;
  public GeoItem airline;
  public boolean active = true;
  public FlightKind kind;
  public String fln;
  public String flacker = "";
  public String st;
  public String et;
  public String tml;
  public String ase;
  public String aus;
  public String hal;
  public String sre;
  public String rou;
  public String roun;
  public String typ;
  public String ts;
  public String reg;
  public String stop;
  public String bb;
  public String to_from;
  public String overviewState;
  public String overviewTime;
  public String stateTime;
  public int overviewColor;
  public String information;
  public int informationColor;
  public String state;
  public int stateColor;
  public int overviewTimeColor;
  public int stateTimeColor;
  public String fln_code;

  public String[] cs_list;
  /**
   * Filled on the first getFlnWithoutSpacing call and never reset, so later changes to fln are not
   * reflected.
   */
  private String flnWithoutSpacing = null;

  public Flight() {
    fln = "";
    st = "";
    et = "";
    tml = "";
    ase = "";
    aus = "";
    hal = "";
    sre = "";
    information = "";
    rou = "";
    roun = "";
    ts = "";
    typ = "";
    reg = "";
    stop = "";
    bb = "";
    to_from = "";
    overviewState = "";
    overviewTime = "";
    stateTime = "";
    overviewColor = 0;
    informationColor = 0;
    state = "";
    stateColor = 0;
    overviewTimeColor = 0;
    stateTimeColor = 0;
    fln_code = "";
    // An empty array rather than null, so serialize can read its length and loop without a null
    // check.
    cs_list = new String[0];
  }

  public Flight(FlightKind kind)
  {
    this();
    this.kind = kind;
  }

  public String getStateTime() {
	  return stateTime;
  }

  public int getOverviewTimeColor() {
	  return overviewTimeColor;
  }

  public String getTo_from() {
    return to_from;
  }

  public String getReg() {
	  return reg;
  }
  public void setReg(String reg) {
	  this.reg = reg;
  }
  public String getState() {
	  return state;
  }

  public String getOverviewTime() {
    return overviewTime;
  }

  public int getStateColor() {
    return stateColor;
  }

  /**
   * Example: fln "LH 123" gives "LH123", which is cached for all later calls.
   */
  public String getFlnWithoutSpacing () {
    if (flnWithoutSpacing == null) {
      flnWithoutSpacing = fln.replace(" ","");
    }
    return flnWithoutSpacing;
  }

  /**
   * Example: "LH 123" splits into ["LH","123"], so fln_code is "LH". An empty fln splits into
   * [""], giving "". A fln of only spaces splits into an empty array, so fln_code keeps its
   * previous value.
   */
  protected void autogenerateValues() {
    String[] comp = fln.split(" ");
    if (comp.length != 0) {
      fln_code = comp[0];
    }
    // airline is overwritten on every call with whatever the lookup returns for the current
    // fln_code.
    airline = FRAData.getInstance().airlinesByCode.get(fln_code);
  }

  /**
   * Two nulls count as unchanged and one null as changed. Otherwise the comparison ignores case,
   * so "Boarding" versus "BOARDING" is not a change.
   */
  protected boolean hasChanged(String current, String candidate) {
    if (current == null && candidate == null)
      return false;

    if (current == null)
      return true;
    if (candidate == null)
      return true;

    if (!current.equalsIgnoreCase(candidate))
      return true;

    return false;
  }

  /**
   * Two flights with the same number but different st values get different keys.
   */
  public String getKey()
  {
    return st + "#" + fln;
  }

  public String getTyp() {
		return typ;
	}

  public void setTyp(String typ) {
		this.typ = typ;
	}

  public String getOverviewState() {
    return overviewState;
  }

  public int getOverviewColor() {
    return overviewColor;
  }

  public String getInformation() {
    return information;
  }

  public int getInformationColor() {
    return informationColor;
  }

  /**
   * Copies the fields that can change between updates, but leaves fln, kind, flacker, sre, roun,
   * stop, bb and airline untouched. cs_list is assigned by reference, so both objects share one
   * array.
   */
  public void updateWith(Flight src) {
    this.ts = src.ts;
    this.st = src.st;
    this.tml = src.tml;
    this.ase = src.ase;
    this.aus = src.aus;
    this.hal = src.hal;
    this.information = src.information;
    this.informationColor = src.informationColor;
    this.state = src.state;
    this.stateColor = src.stateColor;
    this.overviewState = src.overviewState;
    this.overviewColor = src.overviewColor;
    this.overviewTime = src.overviewTime;
    this.overviewTimeColor = src.overviewTimeColor;
    this.stateTime = src.stateTime;
    this.stateTimeColor = src.stateTimeColor;
    this.rou = src.rou;
    this.et = src.et;
    this.typ = src.typ;
    this.reg = src.reg;
    this.cs_list = src.cs_list;
    this.to_from = src.to_from;
  }

  /**
   * Returns at the first differing field. Colors, typ, reg and cs_list are not compared, so a
   * change only in those reports false.
   */
  public boolean hasChanged(Flight b)
  {
    if (hasChanged(st, b.st)) {
      return true;
    }
    if (hasChanged(tml, b.tml)) {
      return true;
    }
    if (hasChanged(ase, b.ase)) {
      return true;
    }
    if (hasChanged(aus, b.aus)) {
      return true;
    }
    if (hasChanged(hal, b.hal)) {
      return true;
    }
    if (hasChanged(state, b.state)) {
      return true;
    }
    if (hasChanged(overviewState, b.overviewState)) {
      return true;
    }
    if (hasChanged(information, b.information)) {
      return true;
    }
    if (hasChanged(rou, b.rou)) {
      return true;
    }
    if (hasChanged(st, b.st)) {
      return true;
    }
    if (hasChanged(et, b.et)) {
      return true;
    }
    if (hasChanged(ts, b.ts)) {
      return true;
    }
    if (hasChanged(to_from, b.to_from)) {
      return true;
    }
    
    if (hasChanged(overviewTime, b.overviewTime)) {
      return true;
    }
    
    if (hasChanged(stateTime, b.stateTime)) {
      return true;
    }
    
    return false;
  }
 
  /**
   * The field order here must match serialize. On IOException it returns false, with the fields
   * read before the failure already overwritten.
   */
  public boolean deserialize(Deserializer deserializer, int version) {
	  try {
		  fln = deserializer.readString(); 
		  flacker = deserializer.readString(); 
		  st = deserializer.readString(); 
		  et = deserializer.readString(); 
		  tml = deserializer.readString(); 
		  ase = deserializer.readString(); 
		  aus = deserializer.readString(); 
		  hal = deserializer.readString(); 
		  sre = deserializer.readString(); 
		  overviewState = deserializer.readString(); 
		  overviewColor = deserializer.readInt(); 
		  information = deserializer.readString(); 
		  informationColor = deserializer.readInt(); 
		  state = deserializer.readString(); 
		  stateColor = deserializer.readInt(); 
		  rou = deserializer.readString(); 
		  roun = deserializer.readString(); 
		  to_from = deserializer.readString(); 
		  typ = deserializer.readString(); 
		  reg = deserializer.readString(); 
		  // The count is stored as a short, matching serialize's writeShort.
		  int listCount = (int)deserializer.readShort();
		  cs_list = new String[listCount];
		  for (int i=0;i<listCount;i++) {
			  cs_list[i] = deserializer.readString();
		  }
      // overviewTime, its color, stateTime and its color appear only in version 2 and later
      // streams. Older streams leave the constructor's "" and 0.
      if (version >= 2) {
        overviewTime = deserializer.readString();
        overviewTimeColor = deserializer.readInt();
        stateTime = deserializer.readString();
        stateTimeColor = deserializer.readInt();
      }
		  if (version >= 3) {
        stop = deserializer.readString();
      }
      // kind must already be set before this call, because bb is read only for arrivals in version
      // 4 or later streams.
      if (version >=4 && kind == FlightKind.Arrival)
        bb = deserializer.readString();
      // Runs after fln is read, so fln_code and airline reflect the loaded number.
      autogenerateValues();
    } catch (IOException e) {
      return false;
    }
	return true;
  }

  /**
   * Reads the header in the order serializeFav writes it. kind is set before deserialize runs, so
   * the arrival-only bb check sees the stored kind.
   */
  public boolean deserializeFav(Deserializer deserializer) {
    try {
    int favVersion = deserializer.readInt();
    int kind = deserializer.readInt();
    setFlightKindViaInteger(kind);
    ts = deserializer.readString();
    return deserialize(deserializer, favVersion);
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * Undef or an unset kind maps to -1, which setFlightKindViaInteger turns back into Undef.
   */
  private int getFlightKindAsInteger() {
    if (kind == FlightKind.Departure)
      return 0;
    if (kind == FlightKind.Arrival)
      return 1;
    return -1;
  }

  private void setFlightKindViaInteger(int kind) {
    if (kind == 0)
      this.kind = FlightKind.Departure;
    else if (kind == 1)
      this.kind = FlightKind.Arrival;
    else
      this.kind = FlightKind.Undef;
  }

  public boolean serializeFav(Serializer serializer)
  {
    // The header version is 2, which is also passed to serialize. So the stop block, gated on
    // version 3, is not written for favorites.
    serializer.writeInt(2);
    serializer.writeInt(getFlightKindAsInteger());
    serializer.writeString(ts);
    return serialize(serializer, 2);
  }

  public boolean serialize(Serializer serializer, int version)
  {
	  serializer.writeString(fln);
	  serializer.writeString(flacker);
	  serializer.writeString(st);
	  serializer.writeString(et);
	  serializer.writeString(tml);
	  serializer.writeString(ase);
	  serializer.writeString(aus);
	  serializer.writeString(hal);
	  serializer.writeString(sre);
	  serializer.writeString(overviewState);
	  serializer.writeInt(overviewColor);
	  serializer.writeString(information);
	  serializer.writeInt(informationColor);
	  serializer.writeString(state);
	  serializer.writeInt(stateColor);
	  serializer.writeString(rou);
	  serializer.writeString(roun);
	  serializer.writeString(to_from);
	  serializer.writeString(typ);
	  serializer.writeString(reg);
	  // The length is cast to short, so it must stay within 32767 for the written count to match
	  // the strings that follow.
	  short listCount = (short)cs_list.length;
	  serializer.writeShort(listCount);
	  for (short i=0;i<listCount;i++) {
		  serializer.writeString(cs_list[i]);
	  }
    if (version >= 2) {
      serializer.writeString(overviewTime);
      serializer.writeInt(overviewTimeColor);
      serializer.writeString(stateTime);
      serializer.writeInt(stateTimeColor);
    }
	  if (version >= 3) {
      serializer.writeString(stop);
    }
	  return true;
  }
  
  /**
   * Returns 1 regardless of the version values passed to serialize and deserialize.
   */
  public short getSerializeVersion() {
	  return 1;
  }

  public String getURLSuffix() {
    // Any kind other than Departure, including Undef, gives "a".
    String url = "[KIND][ST][FLN].html".replace("[KIND]", kind == FlightKind.Departure ? "d" : "a");
    if (fln != null && fln.length() > 0) {
      url = url.replace("[FLN]", fln.replace(" ", ""));
    }

    // st must have at least 8 characters, or substring throws. When fln or st is empty, its
    // placeholder stays in the string.
    if (st != null && st.length() > 0) {
      url = url.replace("[ST]", st.substring(0, 8));
    }

    // Lowercasing runs after the replacements, so "LH123" becomes "lh123" and a departure yields
    // "d" + first 8 chars of st + "lh123.html".
    url = url.toLowerCase();

    return url;
  }

  private String flnWithoutLeadingZeros;
  /**
   * Example: "LH 0123" keeps "LH", turns " 0123" into "0123", then strips zeros to give "LH123". A
   * fln shorter than 2 chars makes substring throw, so "" is cached. The result is computed once
   * and not refreshed when fln changes.
   */
  public String getFlnWithoutLeadingZero() {
    try {
      if (flnWithoutLeadingZeros == null) {
        String flnWithoutSpacing = fln.substring(2).replace(" ", "");
        while (flnWithoutSpacing.startsWith("0"))
          flnWithoutSpacing = flnWithoutSpacing.substring(1);
        flnWithoutLeadingZeros = fln.substring(0, 2) + flnWithoutSpacing;
      }
    } catch (Exception e) {
      flnWithoutLeadingZeros = "";
    }
    return flnWithoutLeadingZeros;
  }
}
