/*
 * Console error categories, each tied to a fixed numeric code from 200 to 210, which getCode
 * returns.
 */
package com.drararix.replication.frontend.console;

enum ERROR_CODES {
		GENERAL_ERROR(200),
		INVALID_COMMAND(201),
		IO_ERROR(202),
		DECRYPTION_FAILED(203),
		AUTHENTICATION_FAILED(204),
		PUBLICATION_SERVICE_FAILURE(205),
		REMOTE_EXCEPTION(206),
		SUBSCRIPTION_SERVICE_FAILURE(207),
		FEATURE_NOT_SUPPORTED(208),
		COMMAND_NOT_APPLICABLE(209),
		VALIDATION_ERROR(210);

		private final int code;

		ERROR_CODES(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
}
