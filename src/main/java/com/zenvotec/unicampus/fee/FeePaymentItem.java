/*
 * Holds one fee line as a serializable value object. It keeps text fields for the fee head, due
 * and head identifiers, and what the fee is for, plus two amounts stored as strings and one paid
 * amount stored as a double; every field is read and written through plain getters and setters.
 */
package com.zenvotec.unicampus.fee;

import java.io.Serializable;

public class FeePaymentItem implements Serializable{

	/**
	 * Fixed so that serialized instances stay compatible with this class as long as its fields do
	 * not change.
	 */
	private static final long serialVersionUID = -5435670920302756945L;
	private String FeeHead;
	private String FeeDueID;
	private String HeadID;
	private String FeeFor;
	private String ActualAmount;
	private String AmountPaid;
	private double PaidAmount;
	
	/**
	 * Presets every field to an empty string or zero, then each setter overwrites it with the
	 * matching argument, so a null argument is stored as null rather than as the preset.
	 */
	public FeePaymentItem(String feeHead, String feeDueID, String HeadID, String FeeFor, String ActualAmount, String AmountPaid, double PaidAmount){
		this.FeeHead = "";
		this.FeeDueID = "";
		this.HeadID = "";
		this.FeeFor = "";
		this.ActualAmount = "";
		this.AmountPaid = "";
		this.PaidAmount = 0.00;
		
		setFeeHead(feeHead);
		setFeeDueID(feeDueID);
		setHeadID(HeadID);
		setFeeFor(FeeFor);
		setActualAmount(ActualAmount);
		setAmountPaid(AmountPaid);
		setPaidAmount(PaidAmount);
	}

	public String getFeeHead() {
		return FeeHead;
	}

	public void setFeeHead(String feeHead) {
		FeeHead = feeHead;
	}

	public String getFeeDueID() {
		return FeeDueID;
	}

	public void setFeeDueID(String feeDueID) {
		FeeDueID = feeDueID;
	}

	public String getHeadID() {
		return HeadID;
	}

	public void setHeadID(String headID) {
		HeadID = headID;
	}

	public String getFeeFor() {
		return FeeFor;
	}

	public void setFeeFor(String feeFor) {
		FeeFor = feeFor;
	}

	public String getActualAmount() {
		return ActualAmount;
	}

	public void setActualAmount(String actualAmount) {
		ActualAmount = actualAmount;
	}

	public String getAmountPaid() {
		return AmountPaid;
	}

	public void setAmountPaid(String amountPaid) {
		AmountPaid = amountPaid;
	}
	
	public double getPaidAmount() {
		return PaidAmount;
	}

	public void setPaidAmount(double paidAmount) {
		PaidAmount = paidAmount;
	}
	
}
