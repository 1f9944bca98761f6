/*
 * Holds DEFAULT, the one ad configuration AdHelper uses when none is given.
 */
package com.lormetor.rumusmatematikalengkap;

public class AdSettings
{
	public enum AdConfig
	{
		DEFAULT
	}
}
