package elvolio.jpattern.common.bean;

import elvolio.jaf.common.CIni;
import elvolio.jaf.database.CDatabase;

/**
 * CDatabase를 상속하여 커넥션풀(datasource)을 설정합니다.
 *
 */
public class ComDB extends CDatabase{

	// 커넥션풀 이름 사용시 사용되는 변수
	private String poolname = null;

	
	/**
	 * 기본 생성자 입니다.
	 */
	public ComDB() {
		init();
	}

	/**
	 * 커넥션풀 이름을 설정할 수 있는 생성자 입니다.
	 * @param poolname 커넥션풀 이름
	 */
	public ComDB( String poolname ){
		this.poolname	= poolname;
		init();
	}

	/**
	 * 커넥션풀 이름이 없으면 ini에 설정된 커넥션풀 정보로 datasource를 설정합니다.
	 */
	public void init(){
		// Only null selects the ini POOLNAME. An empty string is passed on as the data source name
		// unchanged.
		if( this.poolname == null ){
			setDataSource( CIni.getString("POOLNAME") );
		}else{
			setDataSource( this.poolname );
		}
	}
}
