/* Stand-in for the ByteDance union SDK's IUnionService (no registry serves that SDK). */
package com.bytedance.ttgame.tob.optional.union.api;

public interface IUnionService {
    String getRiskControlInfo();
}
