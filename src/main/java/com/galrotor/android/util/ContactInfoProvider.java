/*
 * Reads and writes device contacts through the ContentResolver and the contacts provider, which
 * need the contacts read and write permissions. getContactInfos walks every contact and runs three
 * further queries for each: its phones, its emails, and all its data rows, whose mimetype selects
 * the ContactInfo field to fill. addContacts inserts an empty raw contact to get an id, then one
 * data row per non-null field tied to that id. updateContacts rewrites only the name and first
 * phone of an existing raw contact.
 */
package com.galrotor.android.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.util.ArrayList;
import java.util.List;

public class ContactInfoProvider {
	/**
	 * Builds one ContactInfo per row of the contacts table. Each contact costs three extra
	 * queries, so 100 contacts mean 301 queries in all. Every cursor is closed before the next
	 * contact is read.
	 */
	public static List<ContactInfo> getContactInfos(Context context){
		List<ContactInfo> infos=new ArrayList<ContactInfo>();
		ContentResolver resolver=context.getContentResolver();
		//联系人的Uri，需要读取的是_id, display_name
		Uri uri=Contacts.CONTENT_URI; 
		Uri dataUri=Uri.parse("content://com.android.contacts/data");
		// A null projection returns every column, so _id and display_name are located by name with
		// getColumnIndex.
		Cursor bookCorsor=resolver.query(uri, null, null, null, null);
		System.out.println("联系人总数是"+bookCorsor.getCount());
		while(bookCorsor.moveToNext()){
			
			ContactInfo info=new ContactInfo();
			//取出联系人的ID 
			int _idIndex=bookCorsor.getColumnIndex("_id");
			int _id=bookCorsor.getInt(_idIndex);
			System.out.println("该联系人的_id是"+_id);
			
			int nameIndex=bookCorsor.getColumnIndex("display_name");
			String display_name= bookCorsor.getString(nameIndex);
			info.setName(display_name);
			//联系人的电话，通过contact_id获取
			Cursor personCorsor=resolver.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID+"=?", new String[]{_id+""}, null);
			System.out.println("该人的行数是"+personCorsor.getCount());
			while(personCorsor.moveToNext()){
				int phoneNumIndex=personCorsor.getColumnIndex("data1");
				
				String phoneNum=personCorsor.getString(phoneNumIndex);
				info.addPhone(phoneNum);
			}
			personCorsor.close();
			//连系人的邮箱，通过contact_id获取
			personCorsor=resolver.query(Email.CONTENT_URI, null, Email.CONTACT_ID+"=?", new String[]{_id+""}, null);
			while(personCorsor.moveToNext()){
				int phoneNumIndex=personCorsor.getColumnIndex("data1");
				
				String email=personCorsor.getString(phoneNumIndex);
				
				info.addEmail(email);
			}
			personCorsor.close();
			//根据contact_id查找该联系人所有raw contact的属性
			String id=(_id+"");
			if(id!=null){
				System.out.println("当前读取联系人的id是"+id);
				// The projection order fixes the indexes read below: 0 is mimetype, 1 is data1, 2
				// is data2, 3 is raw_contact_id.
				Cursor dataCursor=resolver.query(dataUri, new String[]{"mimetype","data1","data2","raw_contact_id"}, "contact_id=?", new String[]{id}, null);
				System.out.println(id+"这个人的属性有"+dataCursor.getCount());
				while(dataCursor.moveToNext()){
					String mime=dataCursor.getString(0);
					String data1=dataCursor.getString(1);
					
					dataCursor.getString(2);
					// Overwritten on every data row, so the info keeps the raw_contact_id of the
					// last row the cursor returned.
					info.setRaw_contact_id(dataCursor.getString(3));
					// Each recognised mimetype sets one single-valued field, so a later row of the
					// same type replaces an earlier one: with two nickname rows, the second is
					// kept. Name, phone and email rows reach the else branch, because earlier
					// steps already read them.
					if("vnd.android.cursor.item/organization".equals(mime)){
						info.setOrganization(data1);
					}else if("vnd.android.cursor.item/group_membership".equals(mime)){
						info.setGroup_membership(data1);
					}else if("vnd.android.cursor.item/photo".equals(mime)){
						info.setPhoto(data1);
					}else if("vnd.android.cursor.item/website".equals(mime)){
						info.setWebsite(data1);
					}else if("vnd.android.cursor.item/nickname".equals(mime)){
						info.setNickname(data1);
					}else if("vnd.android.cursor.item/postal-address_v2".equals(mime)){
						info.setPostaladdress_v2(data1);
					}else if("vnd.android.cursor.item/sip_address".equals(mime)){
						info.setSip_address(data1);
					}else if("vnd.com.miui.cursor.item/lunarBirthday".equals(mime)){
						info.setLunarBirthday(data1);
					}else if("vnd.android.cursor.item/relation".equals(mime)){
						info.setRelation(data1);
					}else if("vnd.android.cursor.item/contact_event".equals(mime)){
						info.setContact_event(data1);
					}else if("vnd.android.cursor.item/note".equals(mime)){
						info.setNote(data1);
					}else if("vnd.android.cursor.item/im".equals(mime)){
						info.setIm(data1);
					}else{
						System.out.println("没有找到该联系人属性");
					}
				}
				infos.add(info);
				dataCursor.close();
			}
		}
		bookCorsor.close();
		
		return infos;
		
		
	}
	/**
	 * Inserting empty values into raw_contacts creates a new raw contact. The returned Uri ends in
	 * its id, and ContentUris.parseId extracts it. Every data row below carries that id as
	 * raw_contact_id.
	 */
	public static void addContacts(Context context,ContactInfo contactInfo ){
		Uri uri=Uri.parse("content://com.android.contacts/raw_contacts");
		ContentResolver resolver=context.getContentResolver();
		ContentValues values=new ContentValues();
		long contactId= ContentUris.parseId(resolver.insert(uri, values));
		
		System.out.println("要插入的id是"+contactId);
		uri=Uri.parse("content://com.android.contacts/data");
			// The same ContentValues is reused. The name row is written even when the name is
			// null, giving a row whose data1 is null.
			values.put("raw_contact_id", contactId);
			//内容类型
			values.put("mimetype", "vnd.android.cursor.item/name");
			System.out.println("要插入的人事"+contactInfo.getName());
			values.put("data1", contactInfo.getName());
			Uri newCont=resolver.insert(uri, values);
			System.out.println("再插一遍的id"+newCont);
			// Each block from here on clears values first, so no key leaks from the previous row.
			// It then writes the field into data1 under its own mimetype, with data2 fixed at "2".
			// A null field writes no row, and only the first phone is used.
			if(contactInfo.getPhone()!=null){
				values.clear();
				values.put("raw_contact_id", contactId);
				values.put("mimetype", "vnd.android.cursor.item/phone_v2");
				values.put("data2", "2");
				values.put("data1", contactInfo.getPhone());
				 resolver.insert(uri, values);
			}
			// Only the first email reaches the provider. Any further addresses in the list are not
			// written.
			if(contactInfo.getEmail()!=null){
				values.clear();
				values.put("raw_contact_id", contactId);
				values.put("mimetype", "vnd.android.cursor.item/email_v2");
				values.put("data2", "2");
				values.put("data1", contactInfo.getEmail());
				resolver.insert(uri, values);
			}
			// Each field goes to data1 under the same mimetype that getContactInfos maps from, so
			// a ContactInfo read there can be copied here field for field.
			if(contactInfo.getContact_event()!=null){
				values.clear();
				values.put("raw_contact_id", contactId);
				values.put("mimetype", "vnd.android.cursor.item/contact_event");
				values.put("data2", "2");
				values.put("data1", contactInfo.getContact_event());
				resolver.insert(uri, values);
			}
			if(contactInfo.getGroup_membership()!=null){
				values.clear();
				values.put("raw_contact_id", contactId);
				values.put("mimetype", "vnd.android.cursor.item/group_membership");
				values.put("data2", "2");
				values.put("data1", contactInfo.getGroup_membership());
				resolver.insert(uri, values);
			}
			if(contactInfo.getIm()!=null){
				values.clear();
				values.put("raw_contact_id", contactId);
				values.put("mimetype", "vnd.android.cursor.item/im");
				values.put("data2", "2");
				values.put("data1", contactInfo.getIm());
				resolver.insert(uri, values);
			}
			if(contactInfo.getLunarBirthday()!=null){
				values.clear();
				values.put("raw_contact_id", contactId);
				values.put("mimetype", "vnd.com.miui.cursor.item/lunarBirthday");
				values.put("data2", "2");
				values.put("data1", contactInfo.getLunarBirthday());
				resolver.insert(uri, values);
			}
			if(contactInfo.getNickname()!=null){
				values.clear();
				values.put("raw_contact_id", contactId);
				values.put("mimetype", "vnd.android.cursor.item/nickname");
				values.put("data2", "2");
				values.put("data1", contactInfo.getNickname());
				resolver.insert(uri, values);
			}
			if(contactInfo.getNote()!=null){
				values.clear();
				values.put("raw_contact_id", contactId);
				values.put("mimetype", "vnd.android.cursor.item/note");
				values.put("data2", "2");
				values.put("data1", contactInfo.getNote());
				resolver.insert(uri, values);
			}
			if(contactInfo.getOrganization()!=null){
				values.clear();
				values.put("raw_contact_id", contactId);
				values.put("mimetype", "vnd.android.cursor.item/organization");
				values.put("data2", "2");
				values.put("data1", contactInfo.getOrganization());
				resolver.insert(uri, values);
			}
			if(contactInfo.getPhoto()!=null){
				values.clear();
				values.put("raw_contact_id", contactId);
				values.put("mimetype", "vnd.android.cursor.item/photo");
				values.put("data2", "2");
				values.put("data1", contactInfo.getPhoto());
				resolver.insert(uri, values);
			}
			if(contactInfo.getPostaladdress_v2()!=null){
				values.clear();
				values.put("raw_contact_id", contactId);
				values.put("mimetype", "vnd.android.cursor.item/postal-address_v2");
				values.put("data2", "2");
				values.put("data1", contactInfo.getPostaladdress_v2());
				resolver.insert(uri, values);
			}
			if(contactInfo.getRelation()!=null){
				values.clear();
				values.put("raw_contact_id", contactId);
				values.put("mimetype", "vnd.android.cursor.item/relation");
				values.put("data2", "2");
				values.put("data1", contactInfo.getRelation());
				resolver.insert(uri, values);
			}
			if(contactInfo.getSip_address()!=null){
				values.clear();
				values.put("raw_contact_id", contactId);
				values.put("mimetype", "vnd.android.cursor.item/sip_address");
				values.put("data2", "2");
				values.put("data1", contactInfo.getSip_address());
				resolver.insert(uri, values);
			}
			if(contactInfo.getWebsite()!=null){
				values.clear();
				values.put("raw_contact_id", contactId);
				values.put("mimetype", "vnd.android.cursor.item/website");
				values.put("data2", "2");
				values.put("data1", contactInfo.getWebsite());
				resolver.insert(uri, values);
			}
			
			System.out.println("联系人添加成功");
	}
	/**
	 * Writes only the name and the first phone of the raw contact. Other fields are left as they
	 * are. It updates the name rows matching raw_contact_id and mimetype and the first phone row,
	 * and inserts when none matched.
	 */
	public static void updateContacts(Context context,ContactInfo contactInfo ){
		ContentResolver resolver=context.getContentResolver();
		Uri uri=Uri.parse("content://com.android.contacts/data");
		
		ContentValues values=new ContentValues();
		
		System.out.println("要被修改的id"+contactInfo.getRaw_contact_id());
		// raw_contact_id and mimetype are included so the same values can also serve the insert
		// below. In the update they set both columns to the values already matched.
		values.put("raw_contact_id", contactInfo.getRaw_contact_id());
		values.put("mimetype", "vnd.android.cursor.item/name");
		values.put("data1", contactInfo.getName());
		// update returns the number of rows changed. It is 0 when this raw contact has no name row
		// yet, and then a new name row is inserted.
		int update=resolver.update(uri, values, "raw_contact_id=? and mimetype=?", new String[]{contactInfo.getRaw_contact_id(),"vnd.android.cursor.item/name"});
		//没有可更新的行就插入
		if(update==0){
			resolver.insert(uri, values);
		}
		// When the contact has no phone, getPhone returns null and the phone rows stay as they are.
		if(contactInfo.getPhone()!=null){
			// Clearing drops the name values, so the phone row gets only its own three columns and
			// no data2.
			values.clear();
			values.put("raw_contact_id", contactInfo.getRaw_contact_id());
			values.put("mimetype", "vnd.android.cursor.item/phone_v2");
			values.put("data1", contactInfo.getPhone());
			// Only the first phone row, the one getContactInfos lists first, gets the number.
			Cursor phoneCursor=resolver.query(Phone.CONTENT_URI, new String[]{"_id"}, "raw_contact_id=?", new String[]{contactInfo.getRaw_contact_id()}, null);
			update=phoneCursor.moveToFirst() ? resolver.update(uri, values, "_id=?", new String[]{phoneCursor.getString(0)}) : 0;
			phoneCursor.close();
			// With no phone row at all, moveToFirst is false, update stays 0, and a new phone row
			// is inserted for the raw contact.
			if(update==0){
				resolver.insert(uri, values);
			}
		}
		
		System.out.println("修改成功");
	}
}
