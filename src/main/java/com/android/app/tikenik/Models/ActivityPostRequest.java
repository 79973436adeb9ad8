/*
 * Serializable request body for posting an activity result: token, activity id, amount as text,
 * relation ids and extra JSON.
 */
package com.android.app.tikenik.Models;

import java.io.Serializable;

public class ActivityPostRequest implements Serializable{
	public String tokken;
	public String ActivityId;
	public String ActivityAmount;
	public String ActivityCampaignRelationId;
	public String ActivityBusinessRelationId;
	public String AdvertiserId;
	public String jsonData;

}
