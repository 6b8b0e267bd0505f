package net.pelremex.triads.net;

/**Receives the registration info of a platform push service.
 * Type of the registered service gets passed to the server.
 */
public interface PushServiceManager {
	void onPushServiceRegistered(PushServiceUserInfo userInfo);

	/**Holds info about our device that we use to identify us for push notifications purposes.*/
	class PushServiceUserInfo {
		public final String userRegistrationID;
		public final String serviceName;

		/**
		 * Both fields must be non-empty because equals and hashCode dereference them without null
		 * checks.
		 */
		public PushServiceUserInfo(String userRegistrationID, String serviceName) {
			if (userRegistrationID == null || userRegistrationID.length() == 0 ||
					serviceName == null || serviceName.length() == 0) {
				throw new IllegalArgumentException("regID: " + userRegistrationID + " serviceName: " + serviceName);
			}
			this.userRegistrationID = userRegistrationID;
			this.serviceName = serviceName;
		}

		@Override
		public boolean equals(Object other) {
			boolean equal = false;
			if (other instanceof PushServiceUserInfo) {
				PushServiceUserInfo info = (PushServiceUserInfo) other;
				if (info.serviceName.equals(this.serviceName) &&
						info.userRegistrationID.equals(this.userRegistrationID))
					equal = true;
			}
			return equal;
		}

		@Override
		public int hashCode() {
			// Combines both fields, so objects that are equal under equals have the same hash.
			return (serviceName.hashCode() + 31) * 31 + userRegistrationID.hashCode();
		}
	}
}
