package my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao;

/**
 * Mobile error log request: the member and the error (code and encrypted log) of BaseDAO.
 */
public class MobileErrorLogDAO extends BaseDAO {
}
