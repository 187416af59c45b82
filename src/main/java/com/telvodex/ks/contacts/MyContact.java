/*
 * Plain holder for a contact's id, names and phone; the constructor sets only the two names.
 */
package com.telvodex.ks.contacts;

public class MyContact 
{
	public long id;
	public String name, lastName;
	public String phone;
	
	public MyContact(String name, String lastName)
	{
		this.name = name;
		this.lastName = lastName;
	}
}
