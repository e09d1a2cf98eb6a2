package elvolio.jpattern.common.bean;

/**
 * CBaseBean에서 사용할 인터페이스입니다. 권한 중에서 대표적인 것만 모아놓았습니다.
 */
public interface IBaseMember {

	/**
	 * Shared with every CBaseBean subclass through the implemented interface.
	 */
	int MV_PAGE	 = 1;
	int MV_LOGIN = 2;
}
