package my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao;

import java.util.List;

/**
 * Init: the request carries only the BaseDAO fields; the response adds the parameter list.
 */
public class InitDAO extends BaseDAO {
    private List<ParameterDAO> parameterList;

    public List<ParameterDAO> getParameterList() {
        return parameterList;
    }

    public void setParameterList(List<ParameterDAO> parameterList) {
        this.parameterList = parameterList;
    }
}
