/*
 * A book's title and file name, as read from the books table.
 */
package com.bridemex.drivingtest.data;

public class Book {
	public String title, fileName;
}
