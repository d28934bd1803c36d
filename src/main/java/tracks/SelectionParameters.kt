package tracks

class SelectionParameters
