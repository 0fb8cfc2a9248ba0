/*
 * Holds one device contact as plain strings, with phone and email kept as lists because a contact
 * can have several of each. getPhone and getEmail expose only the first entry, or null when the
 * list is empty. ContactInfoProvider writes through those single getters, so only the first phone
 * and email of a ContactInfo are ever written back. raw_contact_id names the raw contact that
 * updateContacts targets.
 */
package com.galrotor.android.util;

import java.util.ArrayList;
import java.util.List;

public class ContactInfo {
	private String name;
	/**
	 * Filled through addPhone or the two-argument constructor, in the order the numbers are read.
	 * Being public, the list can also be changed directly.
	 */
	public List<String> phone=new ArrayList<String>();
	public List<String> email=new ArrayList<String>();
	private String organization;
	private String group_membership;
	private String photo;
	private String website;
	private String nickname;
	private String postaladdress_v2;
	private String sip_address;
	private String lunarBirthday;
	private String relation;
	private String contact_event;
	private String note;
	private String im;
	/**
	 * Set by getContactInfos from the data rows it reads. updateContacts needs it in every where
	 * clause, so a ContactInfo built by hand must have it set before an update.
	 */
	private String raw_contact_id;
	
	
	public String getRaw_contact_id() {
		return raw_contact_id;
	}

	public void setRaw_contact_id(String raw_contact_id) {
		this.raw_contact_id = raw_contact_id;
	}

	/**
	 * The number is added even when null. In that case the list holds one null entry, and getPhone
	 * returns that null rather than treating the list as empty.
	 */
	public ContactInfo(String name, String phono) {
		super();
		this.name = name;
		this.phone.add(phono);
	}

	public ContactInfo() {
	}

	
	@Override
	public String toString() {
		// Prints the whole phone and email lists, labelling the phone list "phono".
		return "ContactInfo [name=" + name + ", phono=" + phone + ", email="
				+ email + ", organization=" + organization
				+ ", group_membership=" + group_membership + ", photo=" + photo
				+ ", website=" + website + ", nickname=" + nickname
				+ ", postaladdress_v2=" + postaladdress_v2 + ", sip_address="
				+ sip_address + ", lunarBirthday=" + lunarBirthday
				+ ", relation=" + relation + ", contact_event=" + contact_event
				+ ", note=" + note + ", im=" + im + ", raw_contact_id="
				+ raw_contact_id + "]";
	}


	public void addPhone(String num){
		this.phone.add(num);
	}
	public void addEmail(String email){
		this.email.add(email);
	}
	/**
	 * Example: after addPhone("1") and addPhone("2") this returns "1", and "2" is only reachable
	 * through the public list.
	 */
	public String getPhone() {
		return phone.isEmpty() ? null : phone.get(0);
	}

	public String getEmail() {
		return email.isEmpty() ? null : email.get(0);
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPostaladdress_v2() {
		return postaladdress_v2;
	}

	public void setPostaladdress_v2(String postaladdress_v2) {
		this.postaladdress_v2 = postaladdress_v2;
	}

	public String getSip_address() {
		return sip_address;
	}

	public void setSip_address(String sip_address) {
		this.sip_address = sip_address;
	}

	public String getLunarBirthday() {
		return lunarBirthday;
	}

	public void setLunarBirthday(String lunarBirthday) {
		this.lunarBirthday = lunarBirthday;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public String getContact_event() {
		return contact_event;
	}

	public void setContact_event(String contact_event) {
		this.contact_event = contact_event;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getIm() {
		return im;
	}

	public void setIm(String im) {
		this.im = im;
	}

	public String getOrganization() {
		return organization;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}

	public String getGroup_membership() {
		return group_membership;
	}

	public void setGroup_membership(String group_membership) {
		this.group_membership = group_membership;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	
}
