package com.ixvaza.app.data

/** The message shown to the user when an admin asks for payment evidence. */
data class EvidenceRequest(val message: String)
