package com.elvimex.icheck.entity;

public class EditPhone {

	/**
	 * Masks a phone number using its first 3 characters and its last 4, so "13812345678"
	 * gives "138****5678". Input shorter than 11 characters throws.
	 */
	public static String editPhone (String phone) {

		String begin = phone.substring(0, 3);
		String end = phone.substring(7, 11);
		return begin + "****" + end;
	}
}
