/*
 * Runs one or more services named in a single request and merges their results into one data set.
 * callService splits the comma-separated _SERVICE_ID, _SERVICE_TYPE, _TABLE_ID and paging
 * parameters by position. For each service it looks up the class and session flag through
 * CXmlParser and reflectively calls perform(requestParams, perServiceParams). When every service
 * succeeds, the results are stored under their table ids and commit is called on each stored
 * instance. Any failure instead makes systemRollback call rollback on those instances, which both
 * methods read from _objects, and an error data set is returned.
 */
package elvolio.jpattern.service;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import elvolio.jaf.common.CParamSet;
import elvolio.jaf.common.CUtil;
import elvolio.jaf.common.ILogger;
import elvolio.jaf.database.CDataSet;
import elvolio.jaf.database.IDataSet;
import elvolio.jaf.exception.CUserException;
import elvolio.jpattern.xmlhandler.CXmlParser;

public class ServiceManagerBean  implements ILogger
{
	/**
	 * Each call replaces this field: with its results, or on an error with a new error data set.
	 * This field and _objects hold per-call state, so one instance serves one call at a time.
	 */
	IDataSet iDataSet = new CDataSet();
	
	/**
	 * Returns iDataSet. On success it holds one row mapping each table id to its service's result.
	 * On failure it is built from an error code, the message and class names; the code is 1000
	 * unless a CUserException supplies one. Exceptions never reach the caller, because each outer
	 * catch calls systemRollback and returns.
	 */
	public IDataSet callService(CParamSet iParamSet) {
		
		// Declared outside the try so the NullPointerException handler can tell a missing service
		// id or type from other null failures.
		String strServiceId = null;
		String strServiceType = null;
		Object[] services = null;
		Method perform = null;
		// Reused for every service; perform must take exactly (CParamSet, CParamSet).
		Class[] paramTypes = new Class[2];
		Object service = null;
		
		CParamSet[] oParams = new CParamSet[2];
		

		long timebegin = System.currentTimeMillis();
		
		try 
		{ 
			Method 					commit					= null;
			StringTokenizer    strToServiceId;
			StringTokenizer    strToServiceType;
			StringTokenizer    strToTableId;
			StringTokenizer    strToPageRow		= null;
			StringTokenizer    strToRecRow		= null;
			StringTokenizer    strToPage		= null;
			StringTokenizer    strToStartRow	= null;
			int resultIndex = 0;
			

			strServiceType = iParamSet.getParam("_SERVICE_TYPE").asString(null);
			strServiceId   = iParamSet.getParam("_SERVICE_ID").asString(null);
			
			String strTableId   = iParamSet.getParam("_TABLE_ID").asString(null);
			String strPageRow   = iParamSet.getParam("_PAGE_ROW").asString(null);
			String strRecRow    = iParamSet.getParam("_REC_ROW").asString(null);
			String strPage      = iParamSet.getParam("_PAGE").asString(null);
			String strStartRow      = iParamSet.getParam("_START_ROW").asString(null);
			// Table ids default to the service ids, so "A,B" with no _TABLE_ID stores the results
			// under A and B.
			if (strTableId == null || strTableId.equals(""))
			{
				strTableId = strServiceId;
			}
			
			// A null id or type list makes these constructors throw NullPointerException, which
			// the outer handler reports as "Service Id Not Found" or "Service Type Not Found".
			strToServiceId   = new StringTokenizer(strServiceId,",");
			strToServiceType = new StringTokenizer(strServiceType,",");
			strToTableId     = new StringTokenizer(strTableId,",");
			if ( strPageRow != null ) 	strToPageRow     = new StringTokenizer(strPageRow,",");
			if ( strRecRow != null )   strToRecRow      = new StringTokenizer(strRecRow,",");
			if ( strPage != null )     strToPage        = new StringTokenizer(strPage,",");
			if ( strStartRow != null ) strToStartRow    = new StringTokenizer(strStartRow,",");
			
			
			// All three arrays are sized by the table-id count. With fewer table ids than service
			// ids, the extra service cannot be stored or matched, and the call ends as error 1000.
			String[] strCustomTableId = new String[strToTableId.countTokens()];
		
			IDataSet[] oArrDataSets           = new IDataSet[strToTableId.countTokens()];
	        
	        // services and _objects are the same array, so the session lookup below sees instances
	        // stored earlier in this call. Slots past counter stay null, and commit and rollback
	        // skip them.
	        services = _objects = new Object[strToTableId.countTokens()];
	        
	        log.info(">>>>>>>>[" +iParamSet.getParam("_USERID").asString("NOT USER") +"]    [" + iParamSet.getParam("_SERVICE_ID").asString("NOT SERVICE") +"] <<<<<<<<");
           int counter = 0;
	        while (strToServiceId.hasMoreTokens()) {
				CParamSet param = new CParamSet();

				boolean newService = true;
				
				String strServiceTypeName = "SQLSERVICE" ;				 
				// A type list shorter than the id list falls back to the whole raw string. For
				// example, type "T" with ids "a,b" uses the single token for a and the raw "T" for
				// b.
				if (strServiceType != null && strToServiceType.hasMoreTokens())
				{
					strServiceTypeName = strToServiceType.nextToken();
				}
				else if (strServiceType != null)
				{
					strServiceTypeName = strServiceType;
				}

				String strServiceClassName = CXmlParser.getServiceInfo(strServiceTypeName, "service-class");
				String serviceSession = CXmlParser.getServiceInfo(strServiceTypeName, "service-session"); 
				
				param.setParam("_SERVICE_TYPE", strServiceTypeName);
				param.setParam("_SERVICE_ID", strToServiceId.nextToken());				
				// Paging values follow the same rule: _PAGE_ROW "10" applies to every service,
				// while "10,20" with three services gives the third the raw "10,20".
				if (strPageRow != null && strToPageRow.hasMoreTokens())
					param.setParam("_PAGE_ROW", strToPageRow.nextToken());
				else
					param.setParam("_PAGE_ROW", strPageRow);
				
				if (strRecRow != null && strToRecRow.hasMoreTokens())
					param.setParam("_REC_ROW", strToRecRow.nextToken());
				else
					param.setParam("_REC_ROW", strRecRow);
				
				if (strPage != null && strToPage.hasMoreTokens())
					param.setParam("_PAGE", strToPage.nextToken());
				else
					param.setParam("_PAGE", strPage);
				
				if (strStartRow != null && strToStartRow.hasMoreTokens())
					param.setParam("_START_ROW", strToStartRow.nextToken());
				else
					param.setParam("_START_ROW", strStartRow);
				
				
				try 
				{
					service = null;

					// parameter types of the service's perform method
					paramTypes[0] = Class.forName("elvolio.jaf.common.CParamSet");
					paramTypes[1] = Class.forName("elvolio.jaf.common.CParamSet");
					
					oParams[0] = iParamSet;
					oParams[1] = param;
										
					// creating service object; session services reuse an instance of the same class
					Class serviceClass = Class.forName(strServiceClassName);
					// Types whose service-session is "TRUE" (any case) reuse an earlier instance
					// of the same class. One instance can then perform several ids and is
					// committed or rolled back once.
					if(serviceSession.toUpperCase().equals("TRUE")){
						for(int i=0 ;i<services.length; i ++){		
							if(services[i]!=null){
								if(services[i].getClass()==serviceClass){
									service = services[i];
									newService = false;
								}
							}							
						}
					}					
					// newInstance needs an accessible no-argument constructor; otherwise the
					// generic catch turns the failure into error 1000.
					if(service==null)
						service = serviceClass.newInstance();
					
					// invoke service.perform
					perform = service.getClass().getDeclaredMethod("perform", paramTypes);
					if(newService)
						_objects[counter++] = service;
					// resultIndex counts performed services and keeps each result aligned with its
					// table id. counter counts distinct stored instances only.
					strCustomTableId[resultIndex] = strToTableId.nextToken();
					oArrDataSets[resultIndex++] = (IDataSet)perform.invoke(service, oParams);															
				}
				catch (ClassNotFoundException e)
				{
					log.error("1] ClassNotFoundException");
					// The plain Exception thrown here bypasses the sibling catches and reaches the
					// outer generic handler as error 1000, with the "ClassNotFound : " prefix.
					throw new Exception("ClassNotFound : " +e.getMessage());
				}
				catch (InvocationTargetException e)
				{
					log.error("1] InvocationTargetException"+e.getTargetException());
					// Rethrown with the target's message so the outer handler can read the
					// original cause.
					throw new InvocationTargetException(e.getTargetException(),e.getTargetException().getMessage());
				}
				catch (CUserException e)
				{
					log.error("1] CUserException");
					throw new CUserException(e.getErrorCode(), e.getMessage());
				}
				catch (NoSuchElementException e)
				{
					log.error("1]NoSuchElementException");					
					throw new NoSuchElementException(e.getMessage());		
				}
				catch (Exception e)
				{
					log.error("1] Exception  " + e.getMessage());
					e.printStackTrace();
					throw new CUserException(1000, e.getMessage(), getClass().getName(),e.getClass().getName());					
				}
				
			}		
	       
			// Results are stored before committing, so a failing commit replaces them with an
			// error data set.
			iDataSet = new CDataSet();
			iDataSet.addNewRow(strCustomTableId, oArrDataSets);
			
			
			
			// Commits run only after every service has performed, in the order the instances were
			// first stored. commit must be a no-argument method declared on the service class.
			for(int i = 0 ; i < _objects.length;i++){
				if(_objects[i]!=null){	
										
					commit = _objects[i].getClass().getDeclaredMethod("commit");
					commit.invoke(_objects[i]);
				}
			}
			

		}
		catch (CUserException e1) 
		{
			systemRollback();
			log.error("[ServiceManagerBean at CUserException] " + e1.getMessage());
			
			iDataSet = new CDataSet(e1.getErrorCode(), e1.getMessage(), getClass().getName(),e1.getClass().getName());
			
			
			return iDataSet;
		}
		catch(InvocationTargetException e2)
		{
			log.error("@@@4 java.lang.reflect.InvocationTargetException ");
			systemRollback();
			// The wrapped cause gives the error code and message; a cause that is not a
			// CUserException, such as a runtime error, is reported as error 1000.
			CUserException eCUserException = e2.getTargetException() instanceof CUserException
					? (CUserException)e2.getTargetException()
					: new CUserException(1000, e2.getTargetException().getMessage(), getClass().getName(), e2.getTargetException().getClass().getName());
			log.error("[ServiceManagerBean at CUserException] [" + eCUserException.getErrorCode() +"]" + eCUserException.getMessage());
			
			iDataSet = new CDataSet(eCUserException.getErrorCode(), eCUserException.getMessage(), getClass().getName(),eCUserException.getClass().getName());
						
			return iDataSet;
		}
		catch (NoSuchElementException e3) {
			systemRollback();
			log.error("[ServiceManagerBean at NoSuchElementException] " + e3.getMessage());
			
			iDataSet = new CDataSet(1000, e3.getMessage(), getClass().getName(),e3.getClass().getName());
			
			
			return iDataSet;
		}
		catch (NullPointerException e4) {
			systemRollback();
			 
			String strErrorMsg = "";
			if (strServiceId == null) {
				strErrorMsg = "Service Id Not Found";
			}
			else if (strServiceType == null) { 				
				strErrorMsg = "Service Type Not Found";
			}
			else {			
				strErrorMsg = CUtil.nvlNequal(e4.getMessage(),"Null");
			}
						
			log.error("[ServiceManagerBean at NullPointerException] " + strErrorMsg);
			
			log.error("[ServiceManagerBean at NoSuchElementException] " + e4.getMessage());
			iDataSet = new CDataSet(1000, strErrorMsg, getClass().getName(),e4.getClass().getName());
								
			return iDataSet;
		}
		catch (Exception e) {
			systemRollback();
			log.error("[ServiceManagerBean at Exception] " + e.getMessage());
			
			iDataSet = new CDataSet(1000, e.getMessage(), getClass().getName(),e.getClass().getName());
					
			return iDataSet;
		} 
		
		long timeend = System.currentTimeMillis();
		
		return iDataSet;
	}
	
 Object[] _objects = null;
	
	/**
	 * Calls rollback() on each stored instance. Any exception here, including reflection failures,
	 * is logged and not rethrown, so the caller still returns its error data set.
	 */
	private void systemRollback(){
		try 
		{
			Method rollback = null;
			
			for(int i = 0 ; i < _objects.length;i++){
				if(_objects[i]!=null){	
					rollback = _objects[i].getClass().getDeclaredMethod("rollback");	
					rollback.invoke(_objects[i]);
				}
			}
					
		}
		catch(Exception e){
			log.error("[ServiceManager Rollback failed] "+ e.getMessage());
			e.printStackTrace();
		}
	}
	
}
