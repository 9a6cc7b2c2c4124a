/* Stand-in for the cocos2d-js engine's native library (libcocos2djs.so), which UtilActivity loads
 * when its class loads. The engine is not here; this library only lets that load succeed. */
void cocos2djs_stand_in(void) {}
