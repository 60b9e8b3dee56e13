/*
 * Empty subclass; all behaviour comes from UnityPlayerNativeActivity.
 */
package mx.com.brinera.transformers4ra1;

public class UnityPlayerActivity extends UnityPlayerNativeActivity
{
	
	
}
