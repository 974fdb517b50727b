/*
 * Abstract activity that adds no members to BaseActivity.
 */
package com.obmerex.mobile.activities;

public abstract class ContactsLookupBaseActivity extends BaseActivity {}
