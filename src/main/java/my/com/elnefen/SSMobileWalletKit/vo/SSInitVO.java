package my.com.elnefen.SSMobileWalletKit.vo;

/**
 * ============================================================================================
 * Value object for init response: the payload type and member ID of SSResponseVO
 * ============================================================================================
 */

public class SSInitVO extends SSResponseVO {
}
