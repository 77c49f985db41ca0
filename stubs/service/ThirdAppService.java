// Stand-in of the open API's third-party apps: the saved apps by number.
package service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.openapi.thirdapp.ThirdAppDto;

public class ThirdAppService {
    /**
     * The apps exist only in this in-memory map, unlike the open API, which persists them.
     */
    private final Map<String, ThirdAppDto> apps = new HashMap<>();

    public List<ThirdAppDto> findThirdApp(ThirdAppDto dto) {
        List<ThirdAppDto> found = new ArrayList<>();
        if (apps.containsKey(dto.getNumber())) {
            found.add(apps.get(dto.getNumber()));
        }
        return found;
    }

    public Boolean saveThirdApp(ThirdAppDto dto) {
        apps.put(dto.getNumber(), dto);
        return true;
    }

    public Boolean updateThirdAppEnable(ThirdAppDto dto) {
        return saveThirdApp(dto);
    }
}
