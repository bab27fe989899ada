/*
 * Builds SOAP 1.1 request envelopes as strings, one public method per gateway operation. Each
 * method concatenates its arguments into an operation element in the gateway namespace, passing
 * String arguments through escapeXml and writing int arguments in decimal form, then hands the
 * fragment to wrapInEnvelope. The class keeps no state, so methods can be called in any order. A
 * result suits SoapClient.sendSoapRequest, whose method argument must name the same operation
 * element for the action header to match the body.
 */
package app.network;

public class SoapRequestBuilder {

	/**
	 * Prepends the XML declaration and wraps the fragment in soap:Envelope and soap:Body,
	 * declaring the xsi, xsd and soap prefixes; the fragment goes in unchanged, so it must already
	 * be well-formed with its text escaped.
	 */
	private String wrapInEnvelope(String message) {
		return  "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body>" + message + "</soap:Body>" + "</soap:Envelope>";
	}

	// Escapes XML special characters; null becomes "null" as plain concatenation would give
	private String escapeXml(String value) {
		// The ampersand is replaced first so the entities added by the later replacements are not
		// escaped again; "a<b" becomes "a&lt;b", whereas replacing & last would give "a&amp;lt;b".
		return String.valueOf(value)
				.replace("&", "&amp;")
				.replace("<", "&lt;")
				.replace(">", "&gt;")
				.replace("\"", "&quot;")
				.replace("'", "&apos;");
	}
	
	/**
	 * Elements are written BusId then CompanyID, the reverse of the parameter order, so swapping
	 * the arguments still produces valid XML but sends the values in the wrong elements.
	 */
	public String trackBusLocation(String companyID, String busid){
		String message =
				"<GPS_TrackBusLocationWithBusid xmlns=\"http://soap-gateway.example/\">" + 
				        "<BusId>" + escapeXml(busid) + "</BusId>" + 
				        "<CompanyID>" + escapeXml(companyID) + "</CompanyID>" +
				    "</GPS_TrackBusLocationWithBusid>";
		return wrapInEnvelope(message);
	}
	
	/**
	 * AppName is a fixed literal; the three ints need no escaping because their decimal text holds
	 * no XML special characters, and only androidID is escaped.
	 */
	public String getAlertRights(String androidID, int companyID, int branchID, int userID){
		String message =
                "<Get_GCMAlertRights xmlns=\"http://soap-gateway.example/\">" +				
                	"<AppName>iGPS</AppName>" +
						"<AndroidID>" + escapeXml(androidID) + "</AndroidID>" +
								"<CompanyID>" + companyID + "</CompanyID>" +
								"<BranchID>" + branchID + "</BranchID>" +
								"<UserID>" + userID + "</UserID>" +
                  "</Get_GCMAlertRights>";
		return wrapInEnvelope(message);
	}
	
	/**
	 * The journey date goes in as the caller formatted it, escaped but not validated or
	 * reformatted, so the caller must supply the format the gateway expects.
	 */
	public String getPickUpWiseBusLocation(int companyID, int routeID, int timeID, String date){
        String message =
        		"<Get_PickUpWiseBusLocation xmlns=\"http://soap-gateway.example/\">" +
        			"<CompanyID>" + companyID + "</CompanyID>" +
					"<RouteID>" + routeID + "</RouteID>" +
					"<TimeId>" + timeID + "</TimeId>" +
					"<JourneyDate>" + escapeXml(date) + "</JourneyDate>" +
        		"</Get_PickUpWiseBusLocation>";
		return wrapInEnvelope(message);
	}
	
	/**
	 * Takes only ints, so no escaping is needed; note the bus element is BM_BusID here, not BusID
	 * as in trackBusLocation.
	 */
	public String vehicleLastLocationById(int companyID, int busID) {
		String message = "<Get_VehicleLastLocation_ByID xmlns=\"http://soap-gateway.example/\">" +
				"<CompanyID>" + companyID + "</CompanyID>" +
						"<BM_BusID>" + busID + "</BM_BusID>" +
						"</Get_VehicleLastLocation_ByID>";
		return wrapInEnvelope(message);
	}
	
	/**
	 * Wraps fields in an obj element; "+ 0.0 +" concatenates a double, so the coordinate and
	 * distance elements hold the text "0.0", and status, page index and page size are fixed at 0.
	 */
	public String allBusLastLocationOnMap(int companyid, int branchid, int userid, String busTypeID){
        String message =
        		"<IGPS_AllBusLastLocationOnMap xmlns=\"http://soap-gateway.example/\">" +
        			"<obj>" +
                        "<CompanyID>" + companyid + "</CompanyID>" +
						"<BranchID>" + branchid + "</BranchID>" +
						"<BranchUserID>" + userid + "</BranchUserID>" +
						"<Latitude>" + 0.0 + "</Latitude>" +
						"<Longitude>" + 0.0 + "</Longitude>" +
						"<DistanceKM>" + 0.0 + "</DistanceKM>" +
						"<VehicleStatus>0</VehicleStatus>" +
						"<PageIndex>0</PageIndex>" +
						"<PageSize>0</PageSize>" +
						"<BusTypeID>" + escapeXml(busTypeID) + "</BusTypeID>" +
        			"</obj>" +
        		"</IGPS_AllBusLastLocationOnMap>";
		return wrapInEnvelope(message);
	}
	
	
	
	/**
	 * Schedule, halt minutes and bus ID are strings, escaped, so a null argument is sent as the
	 * text "null" rather than an empty element.
	 */
	public String busScheduleStoppage(int companyid, String scheduleid, String haltMinute, String busid){
        String message =
        		"<IGPS_BusSchedule_Stoppage xmlns=\"http://soap-gateway.example/\">" +
        			"<obj>" +
                        "<CompanyID>" + companyid + "</CompanyID>" +
						"<BusID>" + escapeXml(busid) + "</BusID>" +
						"<ScheduleID>"+escapeXml(scheduleid)+"</ScheduleID>" +
						"<HaltMinute>"+escapeXml(haltMinute)+"</HaltMinute>" +
						"</obj>" +
        		"</IGPS_BusSchedule_Stoppage>";
		
		return wrapInEnvelope(message);
	}
	

	/**
	 * Coordinates and distance are caller-formatted strings placed in the same obj layout as
	 * allBusLastLocationOnMap, while status and paging stay fixed at 0 and no BusTypeID element is
	 * sent.
	 */
	public String checkNearestBuses(int companyid, String latitude, String longitude, String distancekm, int branchid, int userid){
        String message =
        		"<IGPS_CheckNearestBuses xmlns=\"http://soap-gateway.example/\">" +
        			"<obj>" +
                        "<CompanyID>" + companyid + "</CompanyID>" +
						"<BranchID>" + branchid + "</BranchID>" +
						"<BranchUserID>" + userid + "</BranchUserID>" +
						"<Latitude>" + escapeXml(latitude) + "</Latitude>" +
						"<Longitude>" + escapeXml(longitude) + "</Longitude>" +
						"<DistanceKM>" + escapeXml(distancekm) + "</DistanceKM>" +
						"<VehicleStatus>0</VehicleStatus>" +
						"<PageIndex>0</PageIndex>" +
						"<PageSize>0</PageSize>" +
        			"</obj>" +
        		"</IGPS_CheckNearestBuses>";
		
		return wrapInEnvelope(message);
	}

    /**
     * Same obj layout as allBusLastLocationOnMap with zeroed coordinates, distance, status and
     * paging, but without a BusTypeID element.
     */
    public String deviceBusesList(int companyid, int branchid, int userid){
        String message =
        		"<IGPS_DeviceBusesList xmlns=\"http://soap-gateway.example/\">" +
        			"<obj>" +
                        "<CompanyID>" + companyid + "</CompanyID>" +
						"<BranchID>" + branchid + "</BranchID>" +
						"<BranchUserID>" + userid + "</BranchUserID>" +
						"<Latitude>" + 0.0 + "</Latitude>" +
						"<Longitude>" + 0.0 + "</Longitude>" +
						"<DistanceKM>" + 0.0 + "</DistanceKM>" +
						"<VehicleStatus>0</VehicleStatus>" +
						"<PageIndex>0</PageIndex>" +
						"<PageSize>0</PageSize>" +
        			"</obj>" +
        		"</IGPS_DeviceBusesList>";
		return wrapInEnvelope(message);
	}
	
    

        /**
         * Date strings are escaped but not checked, so fromdate and todate must already be in the
         * gateway's date format; the layout matches gpsSpeedChart apart from the operation element
         * name.
         */
        public String gpsBusRunning(int companyid, String fromdate, String todate, int busid){
            String message =
            		"<IGPS_GPSBusRunning xmlns=\"http://soap-gateway.example/\">" +
            			"<CompanyID>" + companyid + "</CompanyID>" +
                            "<FromDate>"+ escapeXml(fromdate) +"</FromDate>" +
            				"<ToDate>"+ escapeXml(todate) + "</ToDate>"+
                            "<BM_BusID>"+ busid + "</BM_BusID>"+
            		"</IGPS_GPSBusRunning>";
    		return wrapInEnvelope(message);
    	}
    
    
        /**
         * All 17 arguments are strings, each escaped into its own element in parameter order; a
         * null argument becomes the text "null", and element names mix casing styles, which must
         * stay exactly as written.
         */
        public String gpsOffReporting(String companyid, String companyName, String branchUserId, String branchUserName, String branchId, String branchName,
                String appname, String appVersion, String appVersionCode, String androidId, String busid, String busNumber, String lastLocation,
                String lastLocationReceiveTime, String driverName, String driverNumber, String routeName){
        	
            String message =
            		"<IGPS_GPSOffReporting xmlns=\"http://soap-gateway.example/\">" +
                        "<CompanyID>"+escapeXml(companyid)+"</CompanyID>" +
						"<CompanyName>"+escapeXml(companyName)+"</CompanyName>" +
                        "<BranchUserID>"+escapeXml(branchUserId)+"</BranchUserID>" +
						"<BranchUserName>"+escapeXml(branchUserName)+"</BranchUserName>" +
                        "<BranchID>"+escapeXml(branchId)+"</BranchID>" +
                        "<BranchName>"+escapeXml(branchName)+"</BranchName>" +
                        "<app_name>"+escapeXml(appname)+"</app_name>" +
                        "<app_version>"+escapeXml(appVersion)+"</app_version>" +
                        "<app_VersionCode>"+escapeXml(appVersionCode)+"</app_VersionCode>" +
						"<FM_AndroidID>"+escapeXml(androidId)+"</FM_AndroidID>" +
                        "<BM_BusID>"+escapeXml(busid)+"</BM_BusID>" +
                        "<BusNumber>"+escapeXml(busNumber)+"</BusNumber>" +
                        "<LastLocation>"+escapeXml(lastLocation)+"</LastLocation>" +
                        "<lastLocationReceiveTime>"+escapeXml(lastLocationReceiveTime)+"</lastLocationReceiveTime>"+
                        "<DriverName>"+escapeXml(driverName)+"</DriverName>" +
                        "<DriverNumber>"+escapeXml(driverNumber)+"</DriverNumber>" +
                        "<RouteName>"+escapeXml(routeName)+"</RouteName>" +
                    "</IGPS_GPSOffReporting>";
    		return wrapInEnvelope(message);
    	}
        
        /**
         * The schedule date is the first parameter, but CompanyID is written first, and user and
         * branch IDs go in BUM_ and BM_ prefixed elements.
         */
        public String routePickUpSchedule(String scheduleDate, int companyid, int userid, int branchId){
        	String message =
        		"<IGPS_GPSRoutePickUpSchedule xmlns=\"http://soap-gateway.example/\">" +
                    "<CompanyID>"+companyid+"</CompanyID>" +
                    "<BS_BusScheduleDate>"+escapeXml(scheduleDate)+"</BS_BusScheduleDate>" +
                    "<BUM_BranchUserID>"+userid+"</BUM_BranchUserID>" +
                    "<BM_BranchID>"+branchId+"</BM_BranchID>" +
                "</IGPS_GPSRoutePickUpSchedule>";
    	return wrapInEnvelope(message);
        }
        
    	/**
    	 * Identical field layout to gpsBusRunning; only the operation element, and so the action
    	 * the caller must pass, differs.
    	 */
    	public String gpsSpeedChart(int companyid, String fromdate, String todate, int busid){
            String message =
            		"<IGPS_GPSSpeedChart xmlns=\"http://soap-gateway.example/\">" +
            			"<CompanyID>" + companyid + "</CompanyID>" +
                            "<FromDate>"+ escapeXml(fromdate) +"</FromDate>" +
            				"<ToDate>"+ escapeXml(todate) + "</ToDate>"+
                            "<BM_BusID>"+ busid + "</BM_BusID>"+
            		"</IGPS_GPSSpeedChart>";
    		return wrapInEnvelope(message);
    	}
    	
    /**
     * fromdate fills FromDateTime and busid is a string here, escaped, while the company, branch
     * and user IDs are ints written directly.
     */
    public String busScheduleByJourneyDate(int companyid, int branchid, int branchuserid, String fromdate, String busid){
        String message =
        		"<IGPS_GetBusScheduleByJDate xmlns=\"http://soap-gateway.example/\">" +
        			"<obj>" +
                        "<CompanyID>" + companyid + "</CompanyID>" +
						"<BranchID>" + branchid + "</BranchID>" +
						"<BranchUserID>" + branchuserid + "</BranchUserID>" +
						"<FromDateTime>" + escapeXml(fromdate) + "</FromDateTime>" +
						"<BusID>" + escapeXml(busid) + "</BusID>" +
        			"</obj>" +
        		"</IGPS_GetBusScheduleByJDate>";
		return wrapInEnvelope(message);				
	}
    
    /**
     * The smallest request: a single company ID inside obj.
     */
    public String getBusType(int companyid){
        String message =
        		"<IGPS_GetBusType xmlns=\"http://soap-gateway.example/\">" +
        			"<obj>" +
                        "<CompanyID>" + companyid + "</CompanyID>" +
        			"</obj>" +
        		"</IGPS_GetBusType>";
		
		return wrapInEnvelope(message);
	}
    
    /**
     * Company, branch and user IDs inside obj, with userid written into BranchUserID.
     */
    public String currentBusSchedule(int companyid, int branchid, int userid){
        String message =
        		"<IGPS_GetCurrentBusSchedule xmlns=\"http://soap-gateway.example/\">" +
        			"<obj>" +
                        "<CompanyID>" + companyid + "</CompanyID>" +
						"<BranchID>"+ branchid +"</BranchID>" +
						"<BranchUserID>"+ userid +"</BranchUserID>" +
        			"</obj>" +
        		"</IGPS_GetCurrentBusSchedule>";
		return wrapInEnvelope(message);		
	}
    
    /**
     * bus_id is a string, escaped into BusID, and fromdate goes into FromDateTime.
     */
    public String vehicleTrackTrip(int companyid, String fromdate, String bus_id){
        String message =
        		"<IGPS_GetVehicleTrackTrip xmlns=\"http://soap-gateway.example/\">" +
        			"<obj>" +
                        "<CompanyID>" + companyid + "</CompanyID>" +
						"<FromDateTime>"+ escapeXml(fromdate) +"</FromDateTime>" +
						"<BusID>"+ escapeXml(bus_id) +"</BusID>" +
        			"</obj>" +
        		"</IGPS_GetVehicleTrackTrip>";
		return wrapInEnvelope(message);	
	}
    
    
    /**
     * Byte-for-byte the same obj content as allBusLastLocationOnMap; only the operation element
     * name differs.
     */
    public String statusWiseBusCount(int companyid, int branchid, int userid, String busTypeID){
        String message =
        		"<IGPS_StatusWiseBusCount xmlns=\"http://soap-gateway.example/\">" +
        			"<obj>" +
                        "<CompanyID>" + companyid + "</CompanyID>" +
						"<BranchID>" + branchid + "</BranchID>" +
						"<BranchUserID>" + userid + "</BranchUserID>" +
						"<Latitude>" + 0.0 + "</Latitude>" +
						"<Longitude>" + 0.0 + "</Longitude>" +
						"<DistanceKM>" + 0.0 + "</DistanceKM>" +
						"<VehicleStatus>0</VehicleStatus>" +
						"<PageIndex>0</PageIndex>" +
						"<PageSize>0</PageSize>" +
						"<BusTypeID>" + escapeXml(busTypeID) + "</BusTypeID>" +
        			"</obj>" +
        		"</IGPS_StatusWiseBusCount>";
		return wrapInEnvelope(message);			
	}
    
    /**
     * Like statusWiseBusCount, but status and paging come from the arguments, e.g. vehicleStatus
     * 2, pageindex 1, pagesize 20 gives VehicleStatus 2, PageIndex 1, PageSize 20.
     */
    public String statusWiseVehicleDetail(int companyid, int vehicleStatus, int pageindex, int pagesize, int branchid, int userid, String busTypeID){
        String message =
        		"<IGPS_StatusWiseVehicleDetail xmlns=\"http://soap-gateway.example/\">" +
        			"<obj>" +
        				"<CompanyID>" + companyid + "</CompanyID>" +
        				"<BranchID>" + branchid + "</BranchID>" +
        				"<BranchUserID>" + userid + "</BranchUserID>" +
        				"<Latitude>" + 0.0 + "</Latitude>" +
        				"<Longitude>" + 0.0 + "</Longitude>" +
        				"<DistanceKM>" + 0.0 + "</DistanceKM>" +
        				"<VehicleStatus>"+vehicleStatus+"</VehicleStatus>" +
        				"<PageIndex>"+pageindex+"</PageIndex>" +
        				"<PageSize>"+pagesize+"</PageSize>" +
        				"<BusTypeID>" + escapeXml(busTypeID) + "</BusTypeID>"+
        			"</obj>" +
        		"</IGPS_StatusWiseVehicleDetail>";
		return wrapInEnvelope(message);			
	}
    
    /**
     * A fixed VerifyCall value is appended after the registration ID; versioncode is an int and is
     * written unescaped.
     */
    public String pushNotificationRegistration( int companyid, int branchid, int userid, String androidid, int versioncode, String registrationId){
    	
        String message =
        		"<PushNotificationRegistration xmlns=\"http://soap-gateway.example/\">" +
        				"<CompanyID>" + companyid + "</CompanyID>" +
        				"<BranchID>" + branchid + "</BranchID>" +
        				"<UserID>" + userid + "</UserID>" +
        				"<AndroidID>"+ escapeXml(androidid) +"</AndroidID>" +
        				"<VersionCode>"+versioncode+"</VersionCode>" +
        				"<RegistrationID>"+escapeXml(registrationId)+"</RegistrationID>" +
        				"<VerifyCall>YOUR_VERIFY_CALL_KEY</VerifyCall>"+
        		"</PushNotificationRegistration>";
    	return wrapInEnvelope(message);			
	}
		
    /**
     * Fields sit inside an FB element with FM_, CM_, BM_ and BUM_ prefixed names; every free-text
     * feedback string is escaped, and a fixed FM_VerifyCall value closes the record.
     */
    public String sendAppFeedback(String androidid, String versionName, int versionCode,  int companyid, int branchid, int userid, 
    		String fb_from, String fb_subject, String fb_custname, String fb_email, String fb_phone, String fb_comment){
    	
        String message =
        		"<Send_AppFeedback xmlns=\"http://soap-gateway.example/\">" +
        				"<FB>" +
        					"<AppName>iGPS</AppName>" +
        					"<FM_AndroidID>"+escapeXml(androidid)+"</FM_AndroidID>" +
        					"<FM_VersionName>"+escapeXml(versionName)+"</FM_VersionName>" +
        					"<FM_VersionCode>"+versionCode+"</FM_VersionCode>" +
        					"<CM_CompanyID>"+companyid+"</CM_CompanyID>" +
        					"<BM_BranchID>"+branchid+"</BM_BranchID>" +
        					"<BUM_BranchUserID>"+userid+"</BUM_BranchUserID>"+
        					"<FM_FeedbackFrom>"+escapeXml(fb_from)+"</FM_FeedbackFrom>" +
        					"<FM_Subject>"+escapeXml(fb_subject)+"</FM_Subject>" +
        					"<FM_CustName>"+escapeXml(fb_custname)+"</FM_CustName>" +
        					"<FM_CustEmail>"+escapeXml(fb_email)+"</FM_CustEmail>" +
        					"<FM_CustPhone>"+escapeXml(fb_phone)+"</FM_CustPhone>" +
        					"<FM_Comment>"+escapeXml(fb_comment)+"</FM_Comment>" +
        					"<FM_VerifyCall>YOUR_VERIFY_CALL_KEY</FM_VerifyCall>" +
        				"</FB>" +
        		"</Send_AppFeedback>";
    	return wrapInEnvelope(message);			
	}
    
    /**
     * alertId goes into the GCMAM element and isActive is written as the int given, with no range
     * check.
     */
    public String setAlertRights(String androidID, int companyID, int branchID, int userID, int alertId, int isActive){
        String message =
        		"<Set_GCMAlertRights xmlns=\"http://soap-gateway.example/\">" +
                	"<AppName>iGPS</AppName>" +
        			    "<AndroidID>" + escapeXml(androidID) + "</AndroidID>" +
        					"<CompanyID>" + companyID + "</CompanyID>" +
        					"<BranchID>" + branchID + "</BranchID>" +
        					"<UserID>" + userID + "</UserID>" +
                    		"<GCMAM>" + alertId + "</GCMAM>" +
                    		"<ISActive>" + isActive + "</ISActive>" +
                  "</Set_GCMAlertRights>";
		return wrapInEnvelope(message);
	}
    
    /**
     * Credentials are escaped so characters such as & or < in a password keep the body
     * well-formed; they travel as plain element text inside the envelope.
     */
    public String verifyDirectBranchLogin(String branchCode, String username, String password){
    	String message =
        		"<Verify_DirectBranchLogin xmlns=\"http://soap-gateway.example/\">" +
        			"<BranchCode>" + escapeXml(branchCode) + "</BranchCode>" +
        			"<UserName>" + escapeXml(username) + "</UserName>" +
        			"<Password>" + escapeXml(password) + "</Password>" +
        			"<VerifyCall>YOUR_VERIFY_CALL_KEY</VerifyCall>"+
        		"</Verify_DirectBranchLogin>";
    	return wrapInEnvelope(message);	
    }

    /**
     * Calls the _V2 operation, so the action passed with this envelope must name
     * checkVersionInfo_V2; AppName is written last here, unlike the alert-rights requests.
     */
    public String checkVersionInfo(String androidID, String versionName, int version_num, int update_severity_level){
    	
        String message =
        		"<checkVersionInfo_V2 xmlns=\"http://soap-gateway.example/\">" +
                    "<android_id>" + escapeXml(androidID) + "</android_id>" +
        			"<version_name>" + escapeXml(versionName) + "</version_name>" +
        			"<version_code>" + version_num + "</version_code>" +
                    "<update_severity>" + update_severity_level + "</update_severity>" +
        			"<AppName>iGPS</AppName>" +
                "</checkVersionInfo_V2>";
    	return wrapInEnvelope(message);
	}
}
