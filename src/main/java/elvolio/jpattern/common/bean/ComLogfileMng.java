/*
 * Removes old log files when run. For each comma-separated directory in LOGFILE_DIR, it lists the
 * entries and keeps only readable regular files whose extension appears in the comma-separated
 * LOGFILE_EXT. Such a file is deleted when today's date is later than its last-modified date
 * offset by LOGFILE_TERM through CDateUtil.getDateWithOffset. Progress is written to the
 * "ucaresch" log at fatal level.
 */
package elvolio.jpattern.common.bean;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import elvolio.jaf.common.CDateUtil;
import elvolio.jaf.common.CIni;

public class ComLogfileMng implements Runnable {

	public void run() {
		Log log = LogFactory.getLog("ucaresch");
		log.fatal("####################  logfile delete start  ####################################");
		
		/**
		 * @TODO 각자 프로젝트에 맞는 디렉토리, 확장자, 기간을 설정해야함.
		 */
		String sFormat	= "yyyyMMddHHmmss";
		
		String sLogdir   = CIni.getString("LOGFILE_DIR");
		
		String sLogExt	   = CIni.getString("LOGFILE_EXT");

		// LOGFILE_TERM must parse as an int. A missing or non-numeric value throws here, outside
		// the per-file try, before any directory is scanned.
		int sLogTerm	= Integer.parseInt(CIni.getString("LOGFILE_TERM"));			
		
		int sToday		= Integer.parseInt(CDateUtil.getToday());

		log.fatal("Log Ext : " + sLogExt);
        // Extensions are compared exactly and case-sensitively after splitting on commas, so
        // entries carry no spaces or dots, as in "log,txt".
        String[] sLogExts = sLogExt.split(",");
		
		log.fatal("Log Dir : " + sLogdir);
		StringTokenizer st = new StringTokenizer(sLogdir, ",");
		int dirCnt = 0;
		
		while( st.hasMoreTokens() ) {
			String dirName = st.nextToken();
			log.fatal("find dir :   " + dirName);

			String[] filelist = null;
			
			File dir = new File( dirName );
			// A path that is not a directory leaves filelist null, so the file loop is skipped and
			// the next token is taken.
			if( dir.isDirectory() ) {
				filelist = dir.list();
			}else {
				log.error("not dir : " + dirName);
			}
	
			for(int i=0;filelist != null && i<filelist.length;i++) {
				String fileName = filelist[i];		
				
				try{
					File filecheck = new File( dirName + "/" + fileName);
					
					if( !filecheck.isDirectory() && filecheck.canRead() ) {
							
						String sLstTime;
						
						// The extension is the text after the last dot. A name without a dot gives
						// index -1, so the whole name is compared: "server" matches only an
						// extension entry "server".
						int iIndex			= filecheck.getName().lastIndexOf(".");
						String sExt			= filecheck.getName().substring(iIndex+1);
						
						//확장자 확인 - 설정된 확장자만 삭제대상
						boolean  bExtFlag	= false;					
						for (int j = 0; j < sLogExts.length; j++) {
					        if( sExt.equals(sLogExts[j]) ) {
					        	bExtFlag= true;
					        	break;
					        }
						}
						
						if ( bExtFlag == true) {
							Date lastModDt		= new Date( filecheck.lastModified() );

							SimpleDateFormat formatter	= new SimpleDateFormat(sFormat, Locale.KOREA);
							sLstTime					= formatter.format(lastModDt);
							// Only the first eight characters of the yyyyMMddHHmmss timestamp are
							// passed on, so the time of day is ignored. The offset result is
							// compared as an integer with today's value, and a file is deleted
							// only when today is strictly greater.
							String sResultDate = CDateUtil.getDateWithOffset(sLstTime.substring(0,8),sLogTerm);
							if( sToday > Integer.parseInt(sResultDate)) {
								if( filecheck.delete() ) {
									log.fatal("delete file : " +  dirName + "/" + fileName);
								}
							}
						}
					}else {
						if( !filecheck.isDirectory() ) log.error("[" + dirName + "/" + fileName + "]파일을 찾지 못했습니다.");
					}
					
				}catch(Exception e) {
					// A failure on one file is logged, and the loop goes on with the next file.
					log.error(e.getMessage());
					e.printStackTrace();
				}	
			}
			dirCnt++;
		}
		log.fatal("####################  logfile delete end   ####################################");
	}
}
