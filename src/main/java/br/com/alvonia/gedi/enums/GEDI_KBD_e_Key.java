/*
 * Key constants, each carrying an integer code, with a reverse lookup from code to key. The codes
 * fall in two ranges: 0 to 3 for INVALID, NONE, UNKNOWN and ASTERISK, and 100 to 122 for the
 * physical keys.
 */
package br.com.alvonia.gedi.enums;

import br.com.alvonia.gedi.interfaces.IEnums;

import java.util.HashMap;
import java.util.Map;

public enum GEDI_KBD_e_Key implements IEnums {
	INVALID(0),
	NONE(1),
	UNKNOWN(2),
	ASTERISK(3),
	F1(100),
	F2(101),
	F3(102),
	F4(103),
	UP(104),
	DOWN(105),
	NUM0(106),
	NUM1(107),
	NUM2(108),
	NUM3(109),
	NUM4(110),
	NUM5(111),
	NUM6(112),
	NUM7(113),
	NUM8(114),
	NUM9(115),
	SHIFT(116),
	DOT(117),
	CANCEL(118),
	CLEAR(119),
	ENTER(120),
	POWER(121),
	HOME(122);

	private int value;

	private GEDI_KBD_e_Key(int Value) {
		this.value = Value;
	}

	/**
	 * Changes only this constant's field; valueMap was filled at class load and keeps the original
	 * codes as its keys.
	 */
	public void setValue(int Value) { this.value = Value; }

	public int getValue() { return  value; }

	// Map of integer values to enum constants.
	private final static Map<Integer, GEDI_KBD_e_Key> valueMap = new HashMap<>();

	static
	{
		for (GEDI_KBD_e_Key group : values())
		{
			valueMap.put(group.getValue(), group);
		}
	}

	/**
	 * Map lookup: valueOf(106) gives NUM0, and any code with no key, such as 50, gives null.
	 */
	public static GEDI_KBD_e_Key valueOf(int Value)
	{
		return valueMap.get(Value);
	}
}
