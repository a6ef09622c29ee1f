/*
 * Holds a fixed table of refund brackets, each an inclusive range of whole amounts paired with a
 * fixed refund. getRefunds builds the whole table, fullFills tests whether an amount lies inside
 * one bracket, and getRefund returns that bracket's refund. The brackets are contiguous from 25 to
 * 6999 and do not overlap, so a whole amount in that span falls in exactly one bracket. Refunds
 * rise with every bracket, from 2 up to 950.
 */
package com.calterix.android.fraapp.taxrefund;

import java.util.ArrayList;

public class PriceCalculatorRefund {
	
	/**
	 * Both bounds are inclusive, and in the table each higherValue is one below the next bracket's
	 * lowerValue.
	 */
	private int lowerValue, higherValue;
	/**
	 * Fixed amount for the whole bracket; it does not scale with the value inside the range.
	 */
	private int returnValue;
	
	public PriceCalculatorRefund(int lowerValue, int higherValue, int returnValue) {
		this.lowerValue = lowerValue;
		this.higherValue = higherValue;
		this.returnValue = returnValue;
		
	}
	
	/**
	 * Has meaning for a given amount only once fullFills has accepted that amount for this
	 * bracket.
	 */
	public int getRefund() {
		return returnValue;
	}
	
	/**
	 * Compares a float with int bounds, both ends inclusive. Example: (25,29,2) accepts 25.0 and
	 * 29.0 and rejects 24.9; 29.5 lies above 29 and below 30, so neither (25,29) nor (30,49)
	 * accepts it.
	 */
	public boolean fullFills(float value) {
		return lowerValue <= value && higherValue >= value;
	}
	
	/**
	 * Builds a new list on each call, ordered by ascending lowerValue; amounts below 25 or above
	 * 6999 match no entry.
	 */
	public static ArrayList<PriceCalculatorRefund> getRefunds() {
	ArrayList<PriceCalculatorRefund> items = new ArrayList<PriceCalculatorRefund>();
	
	// The first two brackets are narrower than the next ones, 25–29 and 30–49. Example: an amount
	// of 27 falls in (25,29) and gives a refund of 2.
	items.add(new PriceCalculatorRefund(25,29,2));
	items.add(new PriceCalculatorRefund(30,49,3));
	items.add(new PriceCalculatorRefund(50,74,5));
	items.add(new PriceCalculatorRefund(75,99,7));
	// From 50 up to 1499 each bracket is 25 wide; for example, 110 lies in 100–124 and gives 10.
	items.add(new PriceCalculatorRefund(100,124,10));
	items.add(new PriceCalculatorRefund(125,149,13));
	items.add(new PriceCalculatorRefund(150,174,16));
	items.add(new PriceCalculatorRefund(175,199,19));
	items.add(new PriceCalculatorRefund(200,224,22));
	items.add(new PriceCalculatorRefund(225,249,25));
	items.add(new PriceCalculatorRefund(250,274,28));
	items.add(new PriceCalculatorRefund(275,299,31));
	items.add(new PriceCalculatorRefund(300,324,34));
	items.add(new PriceCalculatorRefund(325,349,36));
	items.add(new PriceCalculatorRefund(350,374,39));
	items.add(new PriceCalculatorRefund(375,399,42));
	items.add(new PriceCalculatorRefund(400,424,45));
	items.add(new PriceCalculatorRefund(425,449,48));
	items.add(new PriceCalculatorRefund(450,474,51));
	items.add(new PriceCalculatorRefund(475,499,54));
	items.add(new PriceCalculatorRefund(500,524,57));
	items.add(new PriceCalculatorRefund(525,549,59));
	items.add(new PriceCalculatorRefund(550,574,62));
	items.add(new PriceCalculatorRefund(575,599,65));
	items.add(new PriceCalculatorRefund(600,624,68));
	items.add(new PriceCalculatorRefund(625,649,71));
	items.add(new PriceCalculatorRefund(650,674,74));
	items.add(new PriceCalculatorRefund(675,699,76));
	items.add(new PriceCalculatorRefund(700,724,79));
	items.add(new PriceCalculatorRefund(725,749,82));
	items.add(new PriceCalculatorRefund(750,774,85));
	items.add(new PriceCalculatorRefund(775,799,88));
	items.add(new PriceCalculatorRefund(800,824,91));
	items.add(new PriceCalculatorRefund(825,849,93));
	items.add(new PriceCalculatorRefund(850,874,96));
	items.add(new PriceCalculatorRefund(875,899,99));
	items.add(new PriceCalculatorRefund(900,924,102));
	items.add(new PriceCalculatorRefund(925,949,105));
	items.add(new PriceCalculatorRefund(950,974,108));
	items.add(new PriceCalculatorRefund(975,999,111));
	items.add(new PriceCalculatorRefund(1000,1024,114));
	items.add(new PriceCalculatorRefund(1025,1049,117));
	items.add(new PriceCalculatorRefund(1050,1074,120));
	items.add(new PriceCalculatorRefund(1075,1099,123));
	items.add(new PriceCalculatorRefund(1100,1124,126));
	items.add(new PriceCalculatorRefund(1125,1149,129));
	items.add(new PriceCalculatorRefund(1150,1174,132));
	items.add(new PriceCalculatorRefund(1175,1199,135));
	items.add(new PriceCalculatorRefund(1200,1224,138));
	items.add(new PriceCalculatorRefund(1225,1249,141));
	items.add(new PriceCalculatorRefund(1250,1274,144));
	items.add(new PriceCalculatorRefund(1275,1299,147));
	items.add(new PriceCalculatorRefund(1300,1324,150));
	items.add(new PriceCalculatorRefund(1325,1349,153));
	items.add(new PriceCalculatorRefund(1350,1374,156));
	items.add(new PriceCalculatorRefund(1375,1399,159));
	items.add(new PriceCalculatorRefund(1400,1424,162));
	items.add(new PriceCalculatorRefund(1425,1449,165));
	items.add(new PriceCalculatorRefund(1450,1474,168));
	items.add(new PriceCalculatorRefund(1475,1499,172));
	// From 1500 up to 2999 the brackets are 50 wide; for example, 1520 lies in 1500–1549 and gives
	// 177.
	items.add(new PriceCalculatorRefund(1500,1549,177));
	items.add(new PriceCalculatorRefund(1550,1599,183));
	items.add(new PriceCalculatorRefund(1600,1649,189));
	items.add(new PriceCalculatorRefund(1650,1699,195));
	items.add(new PriceCalculatorRefund(1700,1749,202));
	items.add(new PriceCalculatorRefund(1750,1799,209));
	items.add(new PriceCalculatorRefund(1800,1849,215));
	items.add(new PriceCalculatorRefund(1850,1899,222));
	items.add(new PriceCalculatorRefund(1900,1949,228));
	items.add(new PriceCalculatorRefund(1950,1999,235));
	items.add(new PriceCalculatorRefund(2000,2049,242));
	items.add(new PriceCalculatorRefund(2050,2099,249));
	items.add(new PriceCalculatorRefund(2100,2149,256));
	items.add(new PriceCalculatorRefund(2150,2199,263));
	items.add(new PriceCalculatorRefund(2200,2249,270));
	items.add(new PriceCalculatorRefund(2250,2299,278));
	items.add(new PriceCalculatorRefund(2300,2349,285));     
	items.add(new PriceCalculatorRefund(2350,2399,292));
	items.add(new PriceCalculatorRefund(2400,2449,299));
	items.add(new PriceCalculatorRefund(2450,2499,306));
	items.add(new PriceCalculatorRefund(2500,2549,313));
	items.add(new PriceCalculatorRefund(2550,2599,321));
	items.add(new PriceCalculatorRefund(2600,2649,328));
	items.add(new PriceCalculatorRefund(2650,2699,336));
	items.add(new PriceCalculatorRefund(2700,2749,344));
	items.add(new PriceCalculatorRefund(2750,2799,351));
	items.add(new PriceCalculatorRefund(2800,2849,358));
	items.add(new PriceCalculatorRefund(2850,2899,366));
	items.add(new PriceCalculatorRefund(2900,2949,373));
	items.add(new PriceCalculatorRefund(2950,2999,379));
	// From 3000 up to 5999 the brackets are 100 wide; for example, 3050 lies in 3000–3099 and
	// gives 390.
	items.add(new PriceCalculatorRefund(3000,3099,390));
	items.add(new PriceCalculatorRefund(3100,3199,404));
	items.add(new PriceCalculatorRefund(3200,3299,418));
	items.add(new PriceCalculatorRefund(3300,3399,431));
	items.add(new PriceCalculatorRefund(3400,3499,445));
	items.add(new PriceCalculatorRefund(3500,3599,460));
	items.add(new PriceCalculatorRefund(3600,3699,474));
	items.add(new PriceCalculatorRefund(3700,3799,488));
	items.add(new PriceCalculatorRefund(3800,3899,502));
	items.add(new PriceCalculatorRefund(3900,3999,516));
	items.add(new PriceCalculatorRefund(4000,4099,530));
	items.add(new PriceCalculatorRefund(4100,4199,544));
	items.add(new PriceCalculatorRefund(4200,4299,560));
	items.add(new PriceCalculatorRefund(4300,4399,575));
	items.add(new PriceCalculatorRefund(4400,4499,590));
	items.add(new PriceCalculatorRefund(4500,4599,604));
	items.add(new PriceCalculatorRefund(4600,4699,619));
	items.add(new PriceCalculatorRefund(4700,4799,635));
	items.add(new PriceCalculatorRefund(4800,4899,650));
	items.add(new PriceCalculatorRefund(4900,4999,665));
	items.add(new PriceCalculatorRefund(5000,5099,680));
	items.add(new PriceCalculatorRefund(5100,5199,694));
	items.add(new PriceCalculatorRefund(5200,5299,708));
	items.add(new PriceCalculatorRefund(5300,5399,722));
	items.add(new PriceCalculatorRefund(5400,5499,736));
	items.add(new PriceCalculatorRefund(5500,5599,750));
	items.add(new PriceCalculatorRefund(5600,5699,764));
	items.add(new PriceCalculatorRefund(5700,5799,779));
	items.add(new PriceCalculatorRefund(5800,5899,793));
	items.add(new PriceCalculatorRefund(5900,5999,808));
	// The last five brackets are 200 wide and the table ends at 6999: 6900 gives 950, while 7000
	// matches no bracket.
	items.add(new PriceCalculatorRefund(6000,6199,830));
	items.add(new PriceCalculatorRefund(6200,6399,860));
	items.add(new PriceCalculatorRefund(6400,6599,890));
	items.add(new PriceCalculatorRefund(6600,6799,920));
	items.add(new PriceCalculatorRefund(6800,6999,950));
	return items;
}
}
