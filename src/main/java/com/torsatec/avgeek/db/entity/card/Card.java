package com.torsatec.avgeek.db.entity.card;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The card offers answer of the server: the offers under "results".
 */
public class Card {

	@SerializedName("results")
	private ArrayList<CardItem> results;

	public ArrayList<CardItem> getResults() {
		return results;
	}
}
