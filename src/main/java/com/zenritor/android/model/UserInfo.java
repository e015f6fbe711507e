/*
 * Holds one user's identity, order and payment details as plain mutable fields, each read and
 * written through its own getter and setter. The constructors pass every value through the public
 * setters, and the two payment values go through setPaymentInformation. Only the no-argument
 * constructor keeps the STRIPE default for the payment processor, because the other constructors
 * overwrite it with their argument, even when that argument is null. No constructor sets the
 * nonce; only setNonce does.
 */
package com.zenritor.android.model;

public class UserInfo {
    private String name;
    private String email;
    private String phone;
    private String orderId;
    private String eventId;
    private String userAccountId;
    /**
     * Assigned only through setNonce; every constructor leaves it null.
     */
    private String nonce;
    private TicketSystem ticketSystem;
    /**
     * This default survives only the no-argument constructor. Every other constructor replaces it
     * with its argument, so passing null leaves the processor null.
     */
    private PaymentProcessor paymentProcessor = PaymentProcessor.STRIPE;
    private String paymentProcessorUserId;

    public UserInfo() {}

    /**
     * Order, event, account and ticket system stay null.
     */
    public UserInfo(String userName, String email, String phoneNumber, PaymentProcessor paymentProcessor, String paymentProcessorUserId) {
        setName(userName);
        setEmail(email);
        setPhone(phoneNumber);
        setPaymentInformation(paymentProcessor, paymentProcessorUserId);
    }

    /**
     * Name, email and phone stay null with this constructor.
     */
    public UserInfo(String orderId, String eventId, String userAccountId, TicketSystem ticketSystem, PaymentProcessor paymentProcessor, String paymentProcessorUserId) {
        setOrderId(orderId);
        setEventId(eventId);
        setUserAccountId(userAccountId);
        setTicketSystem(ticketSystem);
        setPaymentInformation(paymentProcessor, paymentProcessorUserId);
    }

    /**
     * Sets every field except nonce.
     */
    public UserInfo(String userName, String email, String phoneNumber, String orderId, String eventId, String userAccountId, TicketSystem ticketSystem, PaymentProcessor paymentProcessor, String paymentProcessorUserId) {
        setName(userName);
        setEmail(email);
        setPhone(phoneNumber);
        setOrderId(orderId);
        setEventId(eventId);
        setUserAccountId(userAccountId);
        setTicketSystem(ticketSystem);
        setPaymentInformation(paymentProcessor, paymentProcessorUserId);
    }

    /**
     * Sets the processor and the processor user id together, so each constructor that takes
     * payment details assigns both of them.
     */
    private void setPaymentInformation(PaymentProcessor paymentProcessor, String paymentProcessorUserId) {
        setPaymentProcessor(paymentProcessor);
        setPaymentProcessorUserId(paymentProcessorUserId);
    }

    public String getNonce() { return nonce; }

    public void setNonce(String nonce) { this.nonce = nonce;}

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getEmail() { return email; }

    public void setEmail(String email) { this.email = email; }

    public String getPhone() { return phone; }

    public void setPhone(String phone) { this.phone = phone; }

    public String getOrderId() { return orderId; }

    public void setOrderId(String orderId) { this.orderId = orderId; }

    public String getEventId() { return eventId; }

    public void setEventId(String eventId) { this.eventId = eventId; }

    public String getUserAccountId() { return userAccountId; }

    public void setUserAccountId(String userAccountId) { this.userAccountId = userAccountId; }

    public TicketSystem getTicketSystem() { return ticketSystem; }

    public void setTicketSystem(TicketSystem ticketSystem) { this.ticketSystem = ticketSystem; }

    public PaymentProcessor getPaymentProcessor() { return paymentProcessor; }

    public void setPaymentProcessor(PaymentProcessor paymentProcessor) { this.paymentProcessor = paymentProcessor;}

    public String getPaymentProcessorUserId() { return paymentProcessorUserId; }

    public void setPaymentProcessorUserId(String paymentProcessorUserId) {this.paymentProcessorUserId = paymentProcessorUserId; }
}
