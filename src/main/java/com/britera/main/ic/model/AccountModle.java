/*
 * Holds one account's name, password and level in public fields. Name and password also have
 * getters and setters; the level has only a setter.
 */
package com.britera.main.ic.model;

import java.io.Serializable;

/**
 * A host user. Serializable, so it can travel in an Intent.
 */
public class AccountModle implements Serializable {

	/**
	 * A fixed id lets a serialized account be read back by builds that keep these same fields.
	 */
	private static final long serialVersionUID = 1L;

	public String accountName;
	public String accountPwd;
	public char accountLevel;

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getAccountPwd() {
		return accountPwd;
	}

	public void setAccountPwd(String accountPwd) {
		this.accountPwd = accountPwd;
	}

	public void setAccountLevel(char accountLevel) {
		this.accountLevel = accountLevel;
	}
}
